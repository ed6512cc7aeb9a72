/*
 * Gives Gson the full generic List-of-UserHeadPhoto type for parsing the cached library.
 */
package app.mine;

import com.google.gson.reflect.TypeToken;
import com.iflytek.sparkdoc.core.constants.dto.resp.UserHeadPhoto;

import java.util.List;

public final class UserHeadPhotoListType extends TypeToken<List<? extends UserHeadPhoto>> {
    public UserHeadPhotoListType() {
    }
}
