/*
 * Lists five panel modes as plain constants with no attached behaviour.
 */
package app.recorder;

public enum PanelMode {
    RECORD,ANNOTATION,ANNOTATION_EDIT,TITLE_EDIT,EDIT
}
