/*
 * Captures the full generic type BaseDto<IatWsResultDto>, so Gson parses recognition messages with
 * their data type.
 */
package app.voice;

import com.google.gson.reflect.TypeToken;
import com.iflytek.sparkdoc.core.constants.dto.resp.IatWsResultDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

public final class IatResultTypeToken extends TypeToken<BaseDto<IatWsResultDto>> {
}
