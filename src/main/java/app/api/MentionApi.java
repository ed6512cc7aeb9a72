package app.api;

import com.iflytek.sparkdoc.core.network.dto.DtoMentionResult;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import qc.GET;
import qc.Query;
import app.rx.i_2;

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
    i_2<BaseDto<DtoMentionResult>> getMentionUserAndFile(@Query("fid") String fid, @Query("keyword") String keyword);


}
