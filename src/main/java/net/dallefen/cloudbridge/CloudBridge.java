package net.dallefen.cloudbridge;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/**
 * クラウド連携インターフェース
 */
public interface CloudBridge {
 
    /**
     * テンプレートファイル名リストをクラウドから取得
     * @return テンプレートファイルがダウンロードされたパス
     * @throws IOException 
     */
    Path fromCloud(String accountName) throws IOException;
    
    /**
     * テンプレートファイル名リストをクラウドへ送信
     * @param templateList テンプレート名リスト
     * @throws IOException
     * @throws InterruptedException 
     */
    void toCloud(List<File> templateList) throws IOException, InterruptedException;
    
}
