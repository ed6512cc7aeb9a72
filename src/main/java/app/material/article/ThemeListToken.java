package app.material.article;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson Token
 */
public final class ThemeListToken extends TypeToken<List<? extends String>>
{
}
