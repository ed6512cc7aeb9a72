package app.dialog2;

import e4.e_2;
import f4.j_2;
import o3.q_2;

/**
 * Returns false from both callbacks so Glide keeps its default handling on success and failure.
 */
public final class LoadingDialogGlideListener implements e_2<z3.c_2> {

    @Override
    public boolean a(z3.c_2 resource, Object model, j_2<z3.c_2> target, m3.a_2 dataSource, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean b(q_2 e, Object model, j_2<z3.c_2> target, boolean isFirstResource) {
        return false;
    }
}
