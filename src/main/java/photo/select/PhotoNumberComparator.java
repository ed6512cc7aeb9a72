/*
 * Orders PhotoModelVo items by ascending number, using subtraction; both arguments must be
 * PhotoModelVo, or the casts throw ClassCastException.
 */
package photo.select;

import com.iflytek.sparkdoc.core.constants.vo.PhotoModelVo;

import java.util.Comparator;

public class PhotoNumberComparator implements Comparator<Object> {
    @Override
    public int compare(Object o1, Object o2) {
        final PhotoModelVo p1 = (PhotoModelVo) o1;
        final PhotoModelVo p2 = (PhotoModelVo) o2;
        return p1.getNumber() - p2.getNumber();
    }
}
