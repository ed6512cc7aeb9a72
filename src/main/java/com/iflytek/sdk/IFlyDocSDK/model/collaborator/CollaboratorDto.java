/*
 * Splits collaborators into direct and upper lists. Either list stays null unless it is assigned.
 */
package com.iflytek.sdk.IFlyDocSDK.model.collaborator;

import java.util.List;

public class CollaboratorDto {
    public List<Collaborator> direct;
    public List<Collaborator> upper;
}
