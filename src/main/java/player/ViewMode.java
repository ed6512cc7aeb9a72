/*
 * A fixed set of six mode constants with no fields or behaviour.
 */
package player;

public enum ViewMode {
    PLAY,SEARCH,ANNOTATION,ANNOTATION_EDIT,TITLE_EDIT,EDIT;
}
