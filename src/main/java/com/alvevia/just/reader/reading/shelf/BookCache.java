/*
 * Keeps a reader's book shelf in two places. Book rows and cache counts go through a database
 * helper, while chapter lists, chapter text and an ad config are written as files under the app's
 * private files directory. The single instance is built lazily in getInstance, and its constructor
 * fetches the helper and creates the books and config folders, which the other methods rely on.
 * fetchAndAddBook joins the parts on a background thread: it downloads the chapter list, saves it,
 * caches the first chapter, adds a shelf row and reports the result on the main thread. removeBook
 * undoes this by clearing the shelf row, the book folder, the chapter-list file and the cache row.
 */
package com.alvevia.just.reader.reading.shelf;

import android.util.Log;

import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.bean.AdConfigBean;
import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.bean.ChapterContent;
import com.alvevia.just.reader.bean.ShelfBook;
import com.alvevia.just.reader.mvp.dialog.DialogUIUtils;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.eventbus.ShelfEvent;
import com.alvevia.just.reader.network.ApiClient;
import com.alvevia.just.reader.reading.data.PBook;
import com.alvevia.just.reader.utils.BookDbManager;
import com.alvevia.just.reader.utils.BookDbManager.BookDbHelper;
import com.alvevia.just.reader.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.List;

public class BookCache {
    private static BookCache instance;
    /**
     * Static, but set only by the constructor, so it stays null until getInstance has run once.
     */
    private static BookDbHelper        bookStore;
    /**
     * Each book gets a subfolder named by its ID, holding one "<index>.txt" file per cached
     * chapter. A sibling "<id>.chapter" file next to that subfolder holds the book's chapter list
     * as JSON.
     */
    public static final String BOOKS_DIR  = APPApplication.getContext().getFilesDir()
                                            + File.separator + "books" + File.separator;
    public static final String CONFIG_DIR = APPApplication.getContext().getFilesDir()
                                             + File.separator + "config" + File.separator;

    private BookCache() {
        // The helper is taken from the application context. Any failure of the mkdirs calls below
        // is ignored, so a later file write in a missing folder fails and is caught there.
        bookStore = BookDbManager.getInstance(APPApplication.getContext()).getHelper(APPApplication.getContext());
        // 初始化文件夹
        File dir = new File(BOOKS_DIR);
        if(!dir.exists()){
            dir.mkdirs();
        }
        // 配置文件的目录
        File configFile = new File(APPApplication.getContext().getFilesDir()
                                   + File.separator + "config" + File.separator);
        if(!configFile.exists()){
            configFile.mkdirs();
        }
    }

    /**
     * 获取单例
     * @return BookCache
     */
    public static BookCache getInstance(){
        // Checked once before taking the lock and again inside it, so two threads racing on the
        // first call construct one instance between them.
        if(instance == null){
            synchronized (BookCache.class){
                if(instance == null){
                    instance = new BookCache();
                }
            }
        }
        return instance;
    }

    /**
     * Some methods go through this synchronized getter and others read bookStore directly.
     */
    private synchronized BookDbHelper getBookStore(){
        return bookStore;
    }

    /**
     * 根据书名建立文件夹
     * @param bookName 书名
     * @return boolean
     */
    private boolean ensureDirectory(String bookName) {
        // 文件夹是否创建成功
        boolean isMkdir = false;
        try{
            File file = new File(BOOKS_DIR + bookName);
            if(!file.exists()){
                // Returns true only when this call created the folder. An existing folder or a
                // failure gives false. cacheChapter relies on this to spot the first chapter
                // cached for a book.
                isMkdir = file.mkdirs();
            }
        }
        catch (Exception e){
            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
        }
        return isMkdir;
    }

    /**
     * 根据参数生成一个PBook实体
     * @param bookName 书籍名称
     * @param bookId 书籍ID
     * @param currentChapter 当前阅读的章节数
     * @return PBook
     */
    public PBook buildPBook(String bookName, String bookId, int currentChapter){
        // Example: bookId "abc" and currentChapter 3 give the path BOOKS_DIR + "abc/3.txt" and
        // progress "0.0%".
        return new PBook(currentChapter, bookName, bookId,
                BOOKS_DIR + bookId + File.separator + currentChapter + ".txt", "0.0%",
                0, "-1", "txt");
    }

    /**
     * 保存ShelfBook到数据库
     * @param shelfBook shelfBook
     */
    public void addToShelf(ShelfBook shelfBook){
        bookStore.addToShelf(shelfBook);
    }

    public void saveChapterIndex(String bookId, int chapterRead){
        getBookStore().updateChapter(bookId, chapterRead);
    }

    public void saveUpdateTime(String bookId, long updateTime){
        bookStore.updateUpdateTime(bookId, updateTime);
    }

    public void saveBookField(String bookId, String lastChapterTitle){
        getBookStore().updateLastContent(bookId, lastChapterTitle);
    }

    /**
     * 缓存单本书籍的章节信息到文件中
     * @param bookName 书籍名称
     * @param bookId 书籍ID
     * @param chapter 缓存完的下角标
     * @param chapterTitle 章节标题
     * @param chapterSum 章节数目
     * @param content 章节内容
     */
    public void cacheChapter(String bookName, String bookId, int chapter, String chapterTitle,
                               int chapterSum, String content){
        try {
            // 保存到文件中
            if (ensureDirectory(bookId)) {
                // Runs only when the book folder was just created. It records the book with cached
                // index 0 and the chapter total before the actual index is saved below.
                getBookStore().saveCache(bookName, bookId, 0, chapterSum, false);
            }
            // The book ID is passed as the folder name. The database row below is updated whether
            // or not this write returns true.
            saveChapterContent(bookId, chapterTitle, chapter, content);
            // 保存到数据库
            getBookStore().saveCache(bookName, bookId, chapter, chapterSum, false);
        }
        catch (Exception e){
            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
        }
    }

    /**
     * 获取并且加入书架
     */
    public void fetchAndAddBook(final String bookId, final String bookName, final String author,
                                final String cover){
        // Runs on an IO thread and emits exactly one Boolean. It is true only when a non-empty
        // chapter list was found and the book was added to the shelf. Exceptions from the network
        // or parsing go to the error consumer instead.
        Observable.create((ObservableOnSubscribe<Boolean>) emiter -> {
            boolean isGet = false;
            // 获取章节列表
            JsonObject result = ApiClient.getInstance(1).fetchChapters(bookId);
            // 初步验证
            if (result == null || result.get("mixToc") == null || result.get("mixToc").isJsonNull() ||
                result.get("mixToc").getAsJsonObject().get("chapters") == null ||
                result.get("mixToc").getAsJsonObject().get("chapters").getAsJsonArray().size() == 0) {
                // 请求备用接口
                result = ApiClient.getInstance(2)
                                   .fetchChapters(bookId);
            }
            // If both sources failed, result can still be null; Gson then returns null, and the
            // check below skips the whole add.
            BookChapters chapters = APPApplication.gsonInstance().fromJson(result, BookChapters.class);
            // 二次验证
            if (chapters != null && chapters.getMixToc() != null
                && chapters.getMixToc().getChapters().size() != 0) {
                //写入章节列表
                BookCache.getInstance().saveChapters(bookId, chapters);
                // Ampersands in the first chapter's link are replaced with @ for the primary
                // content request. The fallback request below sends the link unchanged.
                String link = chapters.getMixToc().getChapters().get(0).getLink().replaceAll("&", "@");
                JsonObject contentRes = ApiClient.getInstance(1)
                                                  .getChapterContentSync(bookId, link);
                // 再次初步验证
                if (contentRes == null || contentRes.get("chapter") == null || contentRes.get("chapter").isJsonNull() ||
                    contentRes.get("chapter").getAsJsonObject().get("body") == null ||
                    contentRes.get("chapter").getAsJsonObject().get("body").isJsonNull()) {
                    // 请求备份接口
                    String chapterLink = chapters.getMixToc().getChapters().get(0).getLink();
                    contentRes = ApiClient.getInstance(3)
                                           .getChapterSync(chapterLink);
                }
                // 转换
                ChapterContent chapterContent = APPApplication.gsonInstance().fromJson(contentRes, ChapterContent.class);
                // 写入章节内容
                if (chapterContent != null && chapterContent.getChapter() != null
                    && chapterContent.getChapter().getBody() != null) {
                    // Caches the first chapter as index 0, with the list size as the chapter
                    // total. If the body is missing, caching is skipped but the book is still
                    // added to the shelf.
                    BookCache.getInstance().cacheChapter(bookName, bookId, 0,
                                     chapters.getMixToc().getChapters().get(0).getTitle(),
                                     chapters.getMixToc().getChapters().size(),
                                     chapterContent.getChapter().getBody());
                }

                // 添加到书架表
                ShelfBook book = new ShelfBook(bookId, cover, bookName, author,
                        System.currentTimeMillis(), -1, chapters.getMixToc().getChapters().size(),
                        System.currentTimeMillis(),
                        chapters.getMixToc().getChapters().get(chapters.getMixToc().getChapters().size() - 1).getTitle());
                // The last chapter's title is stored on the shelf row, and the chapter total comes
                // from the same list. For example, a 120-chapter list stores 120 and the title at
                // index 119.
                BookCache.this.addToShelf(book);
                isGet = true;
            }
            // When the list check fails this emits false, and the subscriber shows the no-content
            // toast. A ShelfEvent is posted in both cases, so the shelf view refreshes either way.
            emiter.onNext(isGet);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        // 提示
                        DialogUIUtils.showToast(aBoolean ? "已加入书架" : "很抱歉，暂无书籍章节内容");
                        // 刷新
                        RxBus.getDefault().post(new ShelfEvent());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // On an error this only logs: no toast is shown and no ShelfEvent is
                        // posted.
                        Logger.logWarning("bigreader------", Log.getStackTraceString(throwable));
                    }
                });
    }

    public void saveBookFlag(String bookId, boolean isComplete){
        bookStore.updateCompleteFlag(bookId, isComplete);
    }

    /**
     * 保存广告数据到文件
     * @param adConfigBean 广告的配置文件
     * @return boolean
     */
    public boolean saveAdConfig(AdConfigBean adConfigBean){
        try {
            // Each call replaces the whole config file with the bean's JSON. loadAdConfig reads
            // the same path back.
            File configFile = new File(CONFIG_DIR + "d6.cfg");
            if(!configFile.exists()){
                configFile.createNewFile();
            }
            OutputStreamWriter writer = new OutputStreamWriter(
                    new FileOutputStream(configFile));
            BufferedWriter bufWriter = new BufferedWriter(writer);
            // json的转换
            String jsonStr = APPApplication.gsonInstance().toJson(adConfigBean);
            // 开始写入
            bufWriter.write(jsonStr);
            bufWriter.flush();
            writer.close();
            bufWriter.close();
        }
        catch (Exception e){
            // Any failure in creating, serialising or writing returns false without logging.
            return false;
        }
        return true;
    }

    /**
     * 查询书籍是否已经完结
     * @param bookId 书籍ID
     * @return boolean
     */
    public boolean isBookComplete(String bookId){
        return bookStore.isComplete(bookId);
    }

    /**
     * 保存章节列表到文件
     * @param bookId 书籍ID
     * @param chapters 书籍章节列表
     * @return boolean
     */
    public boolean saveChapters(String bookId, BookChapters chapters){
        try {
            // Kept next to the book folder, not inside it. deleteBookFiles therefore leaves it
            // alone, and removeBook deletes it separately through deleteChapterFile.
            File file = new File(BOOKS_DIR + bookId + ".chapter");
            if(!file.exists()){
                file.createNewFile();
            }
            OutputStreamWriter writer = new OutputStreamWriter(
                    new FileOutputStream(file));
            BufferedWriter bufWriter = new BufferedWriter(writer);
            // json的转换
            String jsonStr = APPApplication.gsonInstance().toJson(chapters);
            // 开始写入
            bufWriter.write(jsonStr);
            bufWriter.flush();
            writer.close();
            bufWriter.close();
        }
        catch (Exception e){
            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    /**
     * 保存章节内容到文件
     * @param bookName 书名
     * @param title 章节标题
     * @param chapterIndex 章节位置
     * @param body 章节内容
     * @return boolean
     */
    public boolean saveChapterContent(String bookName, String title, int chapterIndex, String body){
        try {
            // The first parameter is used as the folder name, and cacheChapter passes the book ID
            // here. Example: ID "abc" and index 3 give BOOKS_DIR + "abc/3.txt", the same path
            // buildPBook and isChapterCached use.
            File file = new File(BOOKS_DIR + bookName + File.separator + chapterIndex + ".txt");
            if(!file.exists()){
                file.createNewFile();
            }
            // Each save replaces the file, so saving the same index twice keeps one copy. The
            // text is encoded as GB2312, and characters it cannot represent are replaced.
            OutputStreamWriter writer = new OutputStreamWriter(
                    new FileOutputStream(file, false), Charset.forName("GB2312"));
            BufferedWriter bufWriter = new BufferedWriter(writer);
            // 开始写入
            bufWriter.write(title + "\n");
            bufWriter.write(body);
            bufWriter.flush();
            writer.close();
            bufWriter.close();
        }
        catch (Exception e){
            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    /**
     * 获取数据库中的书籍缓存信息
     *  @return List
     */
    public List<ShelfBook> getShelfBooks(){
        return getBookStore().getShelf();
    }

    /**
     * 从书架移除书籍
     * @param bookId id
     */
    public void removeBook(String bookId){
        // Order: the shelf row, then the book folder, then the chapter-list file, then the cache
        // row. Each step runs even if an earlier file deletion failed.
        removeFromStore(bookId);
        deleteBookFiles(bookId);
        deleteChapterFile(bookId);
        getBookStore().removeCache(bookId);
    }

    // 保存书籍最新章节的位置
    public void saveBookPosition(String bookId, int chapterSum){
        getBookStore().updateChapterSum(bookId, chapterSum);
    }

    /**
     * 保存书籍的最后一次阅读时间
     * @param bookId 书籍ID
     * @param readTime 时间戳
     */
    public void saveLastRead(String bookId, long readTime){
        getBookStore().updateReadTimeById(bookId, readTime);
    }

    /**
     * 获取所有书籍的ID
     * @return List
     */
    public List<String> getBookNames(){
        // 直接从数据库获取所有的ID
        return getBookStore().getBookIds();
    }

    /**
     * 判断指定书籍是否已下载
     * @param bookName 书籍名
     * @return boolean
     */
    public boolean isBookDownloaded(String bookName){
        boolean result = false;
        File file = new File(BOOKS_DIR + bookName);
        if(!file.exists()){
            return false;
        }
        // Counts every entry in the folder, files and subfolders alike. The book counts as
        // downloaded only when the stored chapter total equals that count. For example, a total of
        // 120 needs exactly 120 entries.
        String[] files = file.list();
        // 数量比较
        if(getBookStore().getCacheChapterSum(bookName) == files.length){
            result = true;
        }

        return result;
    }

    /**
     * 判断当前章节是否已缓存
     * @param bookName 书籍ID
     * @param chapter 当前章节角标
     * @return boolean
     */
    public boolean isChapterCached(String bookName, int chapter){
        // Only checks that the file exists, so an empty or partly written file still counts as
        // cached.
        File file = new File(BOOKS_DIR + bookName + File.separator + chapter + ".txt");
        return file.exists();
    }

    /**
     * 读取广告配置信息
     * @return AdConfigBean
     */
    public AdConfigBean loadAdConfig(){
        FileInputStream input = null;
        AdConfigBean result = null;
        try{
            File configFile = new File(CONFIG_DIR + "d6.cfg");
            if(!configFile.exists()){
                return null;
            }
            input = new FileInputStream(configFile);
            // 开始读取
            InputStreamReader inputReader = new InputStreamReader(input);
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line;
            // A newline is appended after each line read. The parsed JSON gains a trailing
            // newline, which Gson ignores.
            String allString = "";
            while ((line = bufReader.readLine()) != null){
                allString = allString + line + "\n";
            }
            // 转换
            result = APPApplication.gsonInstance().fromJson(allString, AdConfigBean.class);
        }
        catch (Exception e){
            // A read or parse error is logged and null is returned, the same result as a missing
            // file.
            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
        }
        finally {
            if(input != null){
                try {
                    input.close();
                }
                catch (IOException io){
                    io.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取指定ID的书籍是否已存在书架
     * @param bookId 书籍ID
     * @return boolean
     */
    public boolean hasBook(String bookId){
        return getBookStore().existsOnShelf(bookId);
    }

    /**
     * 从数据库中移除书籍
     */
    public void removeFromStore(String bookId){
        getBookStore().removeFromShelf(bookId);
    }

    /**
     * 删除指定ID的书籍文件
     * @param bookId 书籍ID
     */
    public void deleteBookFiles(String bookId){
        deleteDirectory(BOOKS_DIR + bookId);
    }

    /**
     * 获取已缓存的章节数量
     * @param bookId 书籍ID
     * @return int
     */
    public int getCachedCount(String bookId){
        return getBookStore().getCacheChapter(bookId);
    }

    /**
     * 获取已阅读的章节页数
     * @param bookId 书籍ID
     * @return int
     */
    public int getReadChapter(String bookId){
        return getBookStore().getShelfChapter(bookId);
    }

    /**
     * 获取最新的章节数量
     */
    public int getTotalCount(String bookId){
        return getBookStore().getCacheChapterSum(bookId);
    }

    /**
     * 判断书籍是否已存在
     * @param bookId 书籍ID
     * @return boolean
     */
    public boolean bookFileExists(String bookId){
        File file = new File(BOOKS_DIR + bookId);
        return file.exists();
    }

    /**
     * 判断指定ID的书籍是否已全部缓存
     * @param bookId 书籍ID
     * @return boolean
     */
    public boolean isBookFullyCached(String bookId){
        // Makes two separate database reads and is true only when the cached value equals the
        // chapter total, for example 120 and 120.
        return getBookStore().getCacheChapter(bookId) == getBookStore().getCacheChapterSum(bookId);
    }

    /**
     * 加载BookChapters
     * @param bookId 书籍Id
     * @return BookChapters
     */
    public BookChapters loadChapters(String bookId){
        FileInputStream input = null;
        String jsonString = "";
        BookChapters result = null;
        try {
            File file = new File(BOOKS_DIR + bookId + ".chapter");
            if(!file.exists()){
                // A missing list file is created empty, so the read below gets an empty string.
                // Gson returns null for empty input, so the caller receives null.
                file.createNewFile();
            }
            // 读取
            input = new FileInputStream(file);
            InputStreamReader reader = new InputStreamReader(input);
            BufferedReader bufReader = new BufferedReader(reader);
            String line;
            while ((line = bufReader.readLine()) != null){
                // 读取所有的内容
                jsonString = jsonString + line + "\n";
            }
            // 转换
            result = APPApplication.gsonInstance().fromJson(jsonString, BookChapters.class);
        }
        catch (Exception e){
            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
        }
        finally {
            if(input != null){
                try {
                    input.close();
                }
                catch (IOException io){
                    io.printStackTrace();
                }
            }
        }
        return result;
    }

    public void deleteChapterFile(String bookId){
        try {
            File file = new File(BOOKS_DIR + bookId + ".chapter");
            if (file.exists()) {
                file.delete();
            }
        }
        catch (Exception e){
            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
        }
    }

    /**
     * 删除文件
     * @param filePath 文件路径
     * @return boolean
     */
    public boolean deleteFile(String filePath){
        File file = new File(filePath);
        // Returns false for a directory or a missing path without deleting anything.
        if(file.isFile() && file.exists()){
            return file.delete();
        }
        return false;
    }

    /**
     * 删除目录以及目录下的所有文件
     * @param dir 目录路径
     * @return boolean
     */
    public boolean deleteDirectory(String dir){
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if(!dir.endsWith(File.separator)){
            // Example: "books/abc" becomes "books/abc/" before the checks.
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if((!dirFile.exists()) || (!dirFile.isDirectory())){
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件
        File[] files = dirFile.listFiles();
        // Depth first: plain files are deleted and subfolders are handled by a recursive call. The
        // first failure stops the loop and leaves the remaining entries in place.
        for(int i = 0; i < files.length; i++)
        {
            // 删除文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }else {// 删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        // The folder itself is removed only after all of its contents are gone, since File.delete
        // fails on a non-empty directory.
        if (!flag) {
            return false;
        }
        // 删除文件夹
        return dirFile.delete();
    }
}
