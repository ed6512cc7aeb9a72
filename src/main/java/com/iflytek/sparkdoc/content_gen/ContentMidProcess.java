/*
 * Turns streamed generated text into typed pieces such as title, issuing authority, recipient
 * authority, main text and document date. addParagraph cuts the text at newlines and sentence
 * punctuation. processStr then normalises each piece, classifies it through getMidTextAndParam and
 * TitleMidProcess, and records it in paragraphList, merging main text into an open previous
 * paragraph. paragraphList, cacheText and the cancel flag belong to the single instance and carry
 * over between calls until reset, so reset is called before each new document. Of the three
 * processMidResultThread entry points, one animates pieces on an io thread, one hands the list to
 * an observer and one returns it directly.
 */
package com.iflytek.sparkdoc.content_gen;

import android.util.Pair;

import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sparkdoc.core.constants.pojo.SseCallMidElementResult;
import com.iflytek.sparkdoc.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.DisposableObserver;

public class ContentMidProcess {
    public static final String TYPE_TITLE = "Title";//标题
    public static final String TYPE_ISSUING_AUTHORITY = "IssuingAuthority";//发文机关
    public static final String TYPE_RECIPIENT_AUTHORITY = "RecipientAuthority";//主送机关
    public static final String TYPE_MAINTEXT = "MainText";//正文
    public static final String TYPE_DOCUMENT_DATE = "DocumentDate";//成文日期

    public static final Character[] enterSplitChars = new Character[]{'\n'};//断句字符数组
    //全角断句符号：。，；：？！
    public static final Character[] zhSplitChars = new Character[]{
            '\u3002', '\uFF0C', '\uFF1B', '\uFF1A', '\uFF01', '\uFF1F'
    };
    //半角断句符号：,;:!?
    public static final Character[] enSplitChars = new Character[]{
            ',', ';', ':', '!', '?'
    };
    //收文单位匹配
    public static final String patternRecipient = "^[xX]+:$";
    //日期匹配 支持数字日期和占位符日期
    public static final String[] patternDates = new String[]{
            "\\d{1,4}年\\d{1,2}月\\d{1,2}日$",
            "^\\d{1,2}月\\d{1,2}日$",
            "^x{1,4}年x{1,2}月x{1,2}日$",//匹配占位符日期
            "^x{1,2}月x{1,2}日$",
            "^X{1,4}年X{1,2}月X{1,2}日$",
            "^X{1,2}月X{1,2}日$",
            "^\\d{1,4}年x{1,2}月x{1,2}日$"
    };

    private static ContentMidProcess mInstance;
    private String lastSid;
    /**
     * Volatile so that a stopSSE call from another thread is seen by the animation loop on the io
     * thread; only reset clears it.
     */
    private volatile boolean mIsCancel = false;
    /**
     * Holds every piece whose animation has finished; each frame shows this text followed by a
     * prefix of the current piece.
     */
    private StringBuilder cacheText = new StringBuilder();//控制动画交替的文本
    private final TitleMidProcess titleMidProcess = TitleMidProcess.getInstance();
    /**
     * Paragraphs of the current document, kept across addParagraph calls. processStr reads the
     * last entry to merge sentences, and its size decides the title and recipient rules.
     */
    private final List<SseCallMidElementResult.MidTextAndParam> paragraphList = new ArrayList<>();
    public ArrayList<SseCallMidElementResult.MidTextAndParam> arrayList = new ArrayList<>();

    /**
     * Removes tags of at most five characters between the angle brackets, including one left
     * unclosed at the end, so "<br/>" and a trailing "<br" go but a longer tag is kept. The
     * full-width pass is needed because processStr converts < and > to full-width before calling
     * this.
     */
    private String clearHtml(String inputString) {
        String htmlStr = inputString; //含html标签的字符串
        java.util.regex.Pattern p_html;
        java.util.regex.Matcher m_html;
        String regEx_html = "<\\/?[^>]{0,5}(>|$)"; //定义HTML标签的正则表达式
        p_html = java.util.regex.Pattern.compile(regEx_html);
        m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll(""); //过滤html标签

        String regEx_html2 = "＜\\/?[^＞]{0,5}(＞|$)"; //定义HTML标签的正则表达式：全角
        htmlStr = htmlStr.replaceAll(regEx_html2, ""); //过滤html标签

        return htmlStr;//返回文本字符串
    }

    private ContentMidProcess() {
    }

    /**
     * The second null check inside the lock keeps two threads that both saw null from creating two
     * instances.
     */
    public static ContentMidProcess getContentProcessInstance(){
        if (mInstance == null) {
            synchronized (ContentMidProcess.class) {
                if (mInstance == null) {
                    mInstance = new ContentMidProcess();
                }
            }
        }
        return mInstance;
    }

    private List<SseCallMidElementResult.MidTextAndParam> addParagraph(String text){
        // Each call starts a new list, so a list an earlier caller is still reading is left as it
        // was.
        arrayList = new ArrayList<>();

        //记录用户是否输入换行
        boolean hasEnter = text.lastIndexOf("\n") == text.length() - 1;
        // split drops trailing empty strings, so "a\n" gives ["a"] and hasEnter restores the final
        // newline. "a\n\nb" gives ["a","","b"], and the result is a, \n, \n, b because the empty
        // line adds nothing. "\n" alone splits to an empty array and yields no pieces.
        String[] split = text.split("\n");
        for (int i = 0; i < split.length; i++) {
            processSplitStr(split[i]);
            if(i!=split.length-1){
                processSplitStr("\n");
            }else if(hasEnter){
                processSplitStr("\n");
            }
        }
        return arrayList;
    }


    /**
     * Without this, the merge and first-paragraph title rules would go on reading the previous
     * document's paragraphs. arrayList is left as is.
     */
    public void reset(){
        mIsCancel = false;
        cacheText = new StringBuilder();
        titleMidProcess.reset();
        paragraphList.clear();
    }

    /**
     * 按中英文断句符号切分文本，逐句解析后加入结果列表
     *
     * @param text
     */
    private void processSplitStr(String text) {
        // Each split character stays at the end of its piece: "你好，世界" gives "你好，" and "世界". A lone
        // "\n" has no split character and passes through as one piece.
        StringBuilder sentence = new StringBuilder();
        for (int idx = 0; idx < text.length(); idx++) {
            Character ch = text.charAt(idx);
            sentence.append(ch);
            //中英文断句
            if(Utils.contains(enSplitChars,ch) || Utils.contains(zhSplitChars,ch)){
                SseCallMidElementResult.MidTextAndParam nowData = processStr(sentence.toString());
                arrayList.add(nowData);
                sentence = new StringBuilder();
            }
        }
        String remainText = sentence.toString();
        if (remainText.length() > 0) {
            SseCallMidElementResult.MidTextAndParam nowData = processStr(remainText);
            arrayList.add(nowData);
        }
    }

    public String TAG() {
        return "ContentMidProcess【" + this.getClass().getSimpleName() + "】";
    }

    /**
     * Arrays.toString joins the arguments, so logDebug("a","b") logs "[a, b]".
     */
    public void logDebug(String ...array) {
        LogUtil.d(TAG(), Arrays.toString(array));
    }

    /**
     * The passes run in order, so a space is only stripped where it is already at the edge: "＃＃
     * 标题" loses its hashes but keeps the space they exposed. The asterisk is stripped half-width
     * because halfWidthToFullWidth does not convert it.
     */
    private String trimText(String str) {
        //去掉前后空格
        String resultStr = str.replaceAll("^ +| +$", "");
        //去掉前后-
        resultStr = resultStr.replaceAll("^－+|－+$", "");
        //去掉前后 #
        resultStr = resultStr.replaceAll("^#+|#+$", "");
        //去掉前后：全角井号［＃］
        resultStr = resultStr.replaceAll("^＃+|＃+$", "");
        //去掉前后：*
        resultStr = resultStr.replaceAll("^\\*+|\\*+$", "");

        // Takes off a final newline, then a final full-width colon, and appends them back colon
        // first. Each flag is set when its character appears anywhere, not only at the end. Pieces
        // from processSplitStr hold a colon only as their last character and a newline only as the
        // whole piece, so for them this returns the text unchanged.
        boolean needLineBreak = false;
        boolean needColon = false;
        //去掉文末回车
        int i = resultStr.lastIndexOf('\n');
        if (i > -1) {
            resultStr = resultStr.replaceAll("\n$", "");
            needLineBreak = true;
        }
        //去掉文末 全角冒号：
        i = resultStr.lastIndexOf('：');
        if (i > -1) {
            resultStr = resultStr.replaceAll("：$", "");
            needColon = true;
        }
        if (needColon) {
            resultStr += "：";
        }
        if (needLineBreak) {
            resultStr += "\n";
        }
        return resultStr;
    }

    /**
     * 解析句子类型并记录到段落列表
     *
     * @param nextString
     */
    private SseCallMidElementResult.MidTextAndParam processStr(String nextString) {
        int size = this.paragraphList.size();
        if (size > 0) {
            logDebug("processStr lastparagraph",nextString,""+paragraphList.get(size - 1));
        }
        // Converting first lets all later checks use full-width punctuation; "标题:" becomes "标题："
        // and so matches startsWith("标题：").
        nextString = halfWidthToFullWidth(nextString);
        //trim
        String sentence = trimText(nextString);
        //去除多余nbsp
        sentence = sentence.replaceAll("＆nbsp；", "");
        //解析类型
        SseCallMidElementResult.MidTextAndParam midTextAndParam = getMidTextAndParam(clearHtml(sentence), paragraphList.size());
        //记录副本
        SseCallMidElementResult.MidTextAndParam copyData = SseCallMidElementResult.MidTextAndParam.copy(midTextAndParam);
        //标题内容处理
        if (midTextAndParam.type.equals("TitleContent")) {
            String bakText = "";
            String str = midTextAndParam.text;
            // The first number followed by 年, 月, 日 or ： is replaced with "＊" before title
            // processing, its unit kept, and is put back where that "＊" plus unit appears in the
            // result. "2024年" becomes "＊年" with bakText "2024".
            if(!str.matches("(＊)(年|月|日|：)")){
                // 定义一个匹配数字和中文年、月、日符号的正则表达式
                Pattern pattern = Pattern.compile("(\\d+)(年|月|日|：)");
                // 创建一个匹配器
                Matcher matcher = pattern.matcher(str);
                if (matcher.find()) {
                    // 获取匹配到的数字
                    bakText = (matcher.group(1));
                }
                // 将第一个匹配到的数字替换为＊，保留其后的中文单位符号
                str = str.replaceFirst("(\\d+)(年|月|日|：)", "＊$2");
            }
            // The pair's first value becomes the text and its second the type.
            Pair<String, String> title = titleMidProcess.processTitle(str, midTextAndParam.type);
            midTextAndParam.text = title.first;
            midTextAndParam.type = title.second;
            if (bakText.length() >= 1) {
                // replaceAll restores every "＊" plus unit in the processed title, not only the
                // first, all with the same saved number.
                midTextAndParam.text = midTextAndParam.text.replaceAll("(＊)(年|月|日|：)",bakText + "$2");
            }

            copyData = SseCallMidElementResult.MidTextAndParam.copy(midTextAndParam);
        }
        //标题特殊处理
        if(this.paragraphList.size() == 0 && midTextAndParam.text.length()>1 && !midTextAndParam.text.contains("：") && midTextAndParam.type.equals("MainText")){
            midTextAndParam.type = "Title";
            copyData = SseCallMidElementResult.MidTextAndParam.copy(midTextAndParam);
        }else if(this.paragraphList.size()<3 && midTextAndParam.type.equals("MainText") && midTextAndParam.text.startsWith("标题：")){
            midTextAndParam.type = "Title";
            copyData = SseCallMidElementResult.MidTextAndParam.copy(midTextAndParam);
        }
        //正文与上一段合并
        if(midTextAndParam.type.equals("MainText")){
            int size1 = this.paragraphList.size();
            if(size1>0){
                SseCallMidElementResult.MidTextAndParam mtap = this.paragraphList.get((this.paragraphList.size() - 1));
                //上一段不含换行
                if(!mtap.text.contains("\n")){
                    if(mtap.type.equals(TYPE_TITLE)|| mtap.type.equals(TYPE_ISSUING_AUTHORITY) || mtap.type.equals(TYPE_RECIPIENT_AUTHORITY) || mtap.type.equals(TYPE_DOCUMENT_DATE) || mtap.type.equals(TYPE_MAINTEXT) || mtap.type.equals("PrimaryTitle") || mtap.type.equals("SecondaryTitle") || mtap.type.equals("TertiaryTitle") || mtap.type.equals("QuaternaryTitle")){
                        copyData.type = mtap.type;
                        //合并最新句子
                        mtap.text = mtap.text + midTextAndParam.text;
                        //合并覆盖最新句子
                        this.paragraphList.remove(size1 - 1);
                        midTextAndParam = SseCallMidElementResult.MidTextAndParam.copy(mtap);
                    }

                }
            }
        }

        //最新写入数据不是换行符的情况下，上一条数据为标题需要补齐换行符
        if(!midTextAndParam.text.equals("\n") && this.paragraphList.size() >0){
            SseCallMidElementResult.MidTextAndParam midTextAndParam1 = this.paragraphList.get((this.paragraphList.size() - 1));
            if(midTextAndParam1!= null && !midTextAndParam1.text.endsWith("\n") && midTextAndParam1.type.equals("PrimaryTitle")){
                this.paragraphList.add(new SseCallMidElementResult.MidTextAndParam("\n","PrimaryTitle"));
            }
        }

        //发文机关 把前缀丢掉
        if (midTextAndParam.type.equals(TYPE_MAINTEXT) && (midTextAndParam.text.startsWith("发文机关：") || midTextAndParam.text.startsWith("发文机构：") || midTextAndParam.text.startsWith("发文单位："))) {
            midTextAndParam.type = TYPE_ISSUING_AUTHORITY;
            midTextAndParam.text = midTextAndParam.text.replace("发文机构：", "");
            midTextAndParam.text = midTextAndParam.text.replace("发文机关：", "");
            midTextAndParam.text = midTextAndParam.text.replace("发文单位：", "");
            copyData = SseCallMidElementResult.MidTextAndParam.copy(midTextAndParam);
        }

        //主送机关
        if (midTextAndParam.type.equals(TYPE_MAINTEXT) && (midTextAndParam.text.startsWith("主送机构：") || midTextAndParam.text.startsWith("主送机关："))) {
            midTextAndParam.type = TYPE_RECIPIENT_AUTHORITY;
            midTextAndParam.text = midTextAndParam.text.replace("主送机构：", "");
            midTextAndParam.text = midTextAndParam.text.replace("主送机关：", "");
            copyData = SseCallMidElementResult.MidTextAndParam.copy(midTextAndParam);
        }

        //成文日期
        if (midTextAndParam.type.equals(TYPE_MAINTEXT) && (midTextAndParam.text.startsWith("成文日期：") || midTextAndParam.text.startsWith("发文时间："))){
            midTextAndParam.type = TYPE_DOCUMENT_DATE;
            midTextAndParam.text = midTextAndParam.text.replace("成文日期：", "");
            midTextAndParam.text = midTextAndParam.text.replace("发文时间：", "");
            copyData = SseCallMidElementResult.MidTextAndParam.copy(midTextAndParam);
        }

        // These placeholder prefixes are removed whatever the type.
        if(midTextAndParam.text.startsWith("（发文机关）")){
            midTextAndParam.text = midTextAndParam.text.replace("（发文机关）","");
            copyData = SseCallMidElementResult.MidTextAndParam.copy(midTextAndParam);
        }

        if(midTextAndParam.text.startsWith("（发文时间）")){
            midTextAndParam.text = midTextAndParam.text.replace("（发文时间）","");
            copyData = SseCallMidElementResult.MidTextAndParam.copy(midTextAndParam);
        }

        // The brackets are full-width because of the earlier conversion, so a half-width
        // "[您的单位名称]" also matches.
        if(midTextAndParam.text.equals("［您的单位名称］")||midTextAndParam.text.equals("［您的单位名称］\n")){
            midTextAndParam.type = TYPE_ISSUING_AUTHORITY;
            copyData = SseCallMidElementResult.MidTextAndParam.copy(midTextAndParam);
        }

        // The stored entry may be the merged paragraph, whereas copyData holds only this piece's
        // text.
        paragraphList.add(midTextAndParam);
        return copyData;
    }

    /**
     * Checks run in order and the first hit wins: a newline piece stays main text, then any title
     * pattern found anywhere gives TitleContent. Next come a short colon-ending line in the first
     * four paragraphs or any line starting with 各 and ending with a colon (recipient), a run of x
     * then a colon, and whole-line dates. Example: "各有关单位：" becomes RecipientAuthority, and
     * "2024年5月1日" becomes DocumentDate.
     */
    private SseCallMidElementResult.MidTextAndParam getMidTextAndParam(String sentence, int paragraphSize) {
        SseCallMidElementResult.MidTextAndParam midTextAndParam = new SseCallMidElementResult.MidTextAndParam(sentence, "MainText");
        if (midTextAndParam.text.equals("\n")) {
            midTextAndParam.type = "MainText";
            return midTextAndParam;//句子
        }
        for (String pattern : TitleMidProcess.patternTitles) {
            if (Pattern.compile(pattern).matcher(sentence).find()) {
                midTextAndParam.type = "TitleContent";
                return midTextAndParam;//句子
            }
        }
        //仅在前4个段落内，将以冒号结尾的短句识别为主送机关
        if ((sentence.endsWith("：") || sentence.endsWith("：\n")) && paragraphSize < 4 && sentence.length()<15) {
            midTextAndParam.type = "RecipientAuthority";
            return midTextAndParam;//句子
        }
        //以“各”开头并以冒号结尾时识别为主送机关
        if (sentence.indexOf("各") == 0 && (sentence.endsWith("：") || sentence.endsWith("：\n"))) {
            midTextAndParam.type = "RecipientAuthority";
            return midTextAndParam;//句子
        }
        //收文单位
        if (sentence.matches(patternRecipient)) {
            midTextAndParam.type = "RecipientAuthority";
            return midTextAndParam;//句子
        }
        //成文日期
        Object[] matchPatternDate = Arrays.stream(patternDates)
                .filter(pattern -> sentence.matches(pattern)).toArray();
        if (matchPatternDate.length > 0) {
            midTextAndParam.type = "DocumentDate";
            midTextAndParam.text = sentence;
            return midTextAndParam;//句子
        }
        if (midTextAndParam.text.endsWith("\n")) {
            String temp = midTextAndParam.text.replaceAll("\n$", "");
            Object[] matchPatternDate1 = Arrays.stream(patternDates)
                    .filter(pattern -> temp.matches(pattern)).toArray();
            if (matchPatternDate1.length > 0) {
                midTextAndParam.text = temp + "\n";
                midTextAndParam.type = "DocumentDate";
            }
        }
        return midTextAndParam;
    }

    /**
     * Each character found in s is replaced by the character at the same index in halfSymbol, so
     * the two strings must keep the same length and order. Letters, digits, spaces and '*' pass
     * through unchanged.
     */
    private String halfWidthToFullWidth(String originHalfWidthStr) {
        String s = "!\"#$%&'()+,-./:;<=>?@[\\]^_`{|}~";
        String halfSymbol = "！＂＃＄％＆＇（）＋，－．／：；＜＝＞？＠［＼］＾＿｀｛｜｝～";
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < originHalfWidthStr.length(); ++i) {
            char nowCode = originHalfWidthStr.charAt(i);
            int index = s.indexOf(nowCode);
            if (index > -1) {
                nowCode = halfSymbol.charAt(index);
            }
            stringBuilder.append(nowCode);
        }
        return stringBuilder.toString();
    }

    /**
     * The animation loop checks the flag before each piece and each frame; it stays set until
     * reset.
     */
    public void stopSSE() {
        mIsCancel = true;
    }

    /**
     * Returns the live list, so changes made by later processStr calls show through it.
     */
    public List<SseCallMidElementResult.MidTextAndParam> getParagraphList() {
        return this.paragraphList;
    }

    /**
     * Does its work inside doOnNext on an io-scheduler thread, so the call returns at once. For
     * each piece it sets textAndParam, then pushes frames through secondValue.text and runnable.
     * On cancel, the current piece's frames stop, its full text is still appended to cacheText,
     * and the outer loop then breaks.
     */
    public void processMidResultThread(SSEEventSourceListener listener, String oldSentence, SseCallMidElementResult secondValue, Runnable runnable) {
        Observable.just(oldSentence)
                .doOnNext(item -> {
                    try {
                        //执行业务逻辑
                        List<SseCallMidElementResult.MidTextAndParam> list = addParagraph(item);
                        if (list.size() > 0) {
                            for (SseCallMidElementResult.MidTextAndParam inputData : list) {
                                if (mIsCancel) break;
                                secondValue.textAndParam = inputData;
                                String text = inputData.text;
                                // i runs up to the full length so each prefix, from empty to the
                                // whole text, is pushed with a 50 ms pause, producing the typing
                                // effect, until stopSSE cancels it. cacheText holds everything already
                                // shown and grows only after a piece finishes.
                                for (int i = 0; i <= text.length() && !mIsCancel; i++) {
                                    try {
                                        String tempStr = text.substring(0, i);
                                        secondValue.text = cacheText.toString() + tempStr;
                                        if(runnable!=null){
                                            runnable.run();
                                        }
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                cacheText.append(text);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        //计数器--
                        if (listener != null && listener.getLock() != null) {
                            listener.getLock().countDown();
                        }
                    }
                }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * addParagraph runs on a new thread, and the observer receives one list and then completion.
     * If the subscription is already disposed when the source runs, the state is reset and nothing
     * is emitted.
     */
    public void processMidResultThread2(String oldSentence, DisposableObserver<List<SseCallMidElementResult.MidTextAndParam>> observer) {
        Observable.create((ObservableEmitter<String> emitter) -> {
                    if (emitter.isDisposed()){
                        reset();
                    }else{
                        emitter.onNext(oldSentence);
                        emitter.onComplete();
                    }
                })
                .map(item -> addParagraph(item))
                .subscribeOn(Schedulers.newThread())
                .subscribe(observer);
    }

    /**
     * Same classification on the caller's thread, with no animation and no cancel check.
     */
    public List<SseCallMidElementResult.MidTextAndParam> processMidResultThread3(String oldSentence) {
        return addParagraph(oldSentence);
    }
}
