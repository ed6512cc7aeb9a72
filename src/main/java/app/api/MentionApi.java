package app.api;

import com.iflytek.sparkdoc.core.network.dto.DtoMentionResult;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import retrofit2.http.GET;
import retrofit2.http.Query;
import io.reactivex.Observable;

/**
 * 云文档@功能入口
 */
public interface MentionApi {

    /**
     * 联动工作空间&文件空间获取数据
     *
     * @param fid     文档id
     * @param keyword 关键字
     */
    @GET("/api/fs/mention/userAndFile")
    Observable<BaseDto<DtoMentionResult>> getMentionUserAndFile(@Query("fid") String fid, @Query("keyword") String keyword);


}
