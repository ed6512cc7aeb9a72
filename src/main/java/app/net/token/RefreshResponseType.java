/*
 * Captures the generic type BaseDto<DtoRefreshToken> so the refresh reply can be parsed with its
 * full type.
 */
package app.net.token;

import com.google.gson.reflect.TypeToken;
import com.iflytek.sparkdoc.core.network.dto.DtoRefreshToken;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

final class RefreshResponseType extends TypeToken<BaseDto<DtoRefreshToken>>{

}
