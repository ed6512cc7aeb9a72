/*
 * Gives Gson the full generic list type for parsing info-index item arrays.
 */
package app.intelligent;

import com.google.gson.reflect.TypeToken;
import com.iflytek.sparkdoc.core.constants.pojo.InfoIndexItem;

import java.util.List;

public final class InfoIndexTypeToken extends TypeToken<List<? extends InfoIndexItem>> {
}
