/*
 * Result of exporting meeting files. It carries a status code, three safety-chain strings for the
 * audio, summary and original text files, and the request behind the export.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.List;

public class MeetTransFsResultDto extends BaseVo {

    /**
     * 0-未生成
     * 1-成功
     * 30100	会议已不存在
     * 30101	上传集成服务异常，请稍后请求
     * 30102	上传集成服务异常，请稍后重试
     * 30103	上传集成服务异常，请稍后重试
     * 30104	上传集成服务异常，请稍后重试
     * 30105	上传集成服务异常，请稍后重试
     * 30106	转存音频文件的签名无效
     * 30107	转存会议纪要文件的签名无效
     * 30108	转存原文文件的签名无效
     * 30109	查询上传结果失败，请稍后再试
     */
    public int status;
    public String audioFileSafetyChain;
    public String meetingSummaryFileSafetyChain;
    public String originalTextFileSafetyChain;
    /**
     * Echoes the export request parameters; it has no default, so it stays null until assigned.
     */
    public TransExportRequestVm transExportRequestVm;

    /**
     * The nested request is not printed.
     */
    @Override
    public String toString() {
        return "MeetTransFsResultDto{" +
                "status=" + status +
                ", audioFileSafetyChain='" + audioFileSafetyChain + '\'' +
                ", meetingSummaryFileSafetyChain='" + meetingSummaryFileSafetyChain + '\'' +
                ", originalTextFileSafetyChain='" + originalTextFileSafetyChain + '\'' +
                '}';
    }

    /**
     * Static nested class, so it can be created without an outer instance. It lists the
     * original-text formats and types, plus flags for which files to download.
     */
    public static class TransExportRequestVm {
        public String fid;
        public List<String> originalTextFileFormats;// txt json srt
        public String originalTextFileType;// annotation transcript
        public String meetingSummaryFileType;

        public boolean downloadMeetingSummaryFile;
        public boolean downloadOriginalTextFile;

    }
}
