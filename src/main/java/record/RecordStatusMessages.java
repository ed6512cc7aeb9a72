/*
 * An exception that carries a recording status code, with a shared table that maps codes 0 to 8 to
 * Chinese status messages.
 */
package record;

import android.util.SparseArray;

import app.exception.RecordException;

public class RecordStatusMessages extends RecordException
{
    /**
     * A code missing from the table makes get return null, so the one-argument constructor then
     * passes a null message.
     */
    public static final SparseArray<String> messages = new SparseArray<String>()
    {
        {
            put(0, "录音成功开启");
            put(1, "录音恢复播放");
            put(2, "录音组件未完成初始化");
            put(3, "当前录音正在进行");
            put(4, "录音组件初始化失败");
            put(5, "读取录音数据出错");
            put(6, "没有录音权限或录音组件被占用");
            put(7, "编码出现异常，录音文件丢失");
            put(8, "未知异常");
        }
    };

    /**
     * Looks up the message for code in the shared table.
     */
    public RecordStatusMessages(int code)
    {
        super(code, messages.get(code));
    }

    public RecordStatusMessages(int code, String msg)
    {
        super(code, msg);
    }
}
