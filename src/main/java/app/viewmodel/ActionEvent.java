/*
 * Plain event carrying an integer type code, readable through the public field or getType.
 */
package app.viewmodel;

public class ActionEvent {
    public int type;

    public ActionEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
