/*
 * Pulls records from a TableReader2 and hands them out grouped by the converted コマコード value,
 * skipping records whose values are all empty. A group only ends when a record with a different
 * code arrives, so that record is held in buffList for the next call. This is why hasNext stays
 * true while the buffer is non-empty, even after the reader is exhausted. Each code is computed by
 * the ItemService that the DataService returns for that column, using the whole record.
 */
package net.dallefen.linkcubeformatter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.dallefen.linkcubeformatter.data.TableReader2;

/**
 * <p>
 * 空レコードを飛ばしながら、コマコードが同じ連続したレコードをまとめて返す。
 * </p>
 */
public class DataReader {
    private final TableReader2 tr;
    /**
     * Holds the records of the group being built; its first entry is the reference every new
     * record's code is compared with.
     */
    private final List<Map<String,String>> buffList = new ArrayList<>();
    private final DataService dataSv;
    private final ItemService itemSv;

    public DataReader(TableReader2 tr, DataService dataSv) throws IOException {
        this.tr = tr;
        this.dataSv = dataSv;
        // Looked up once and used for every code comparison in next.
        this.itemSv = dataSv.getByName("コマコード");
    }

    public boolean hasNext() throws IOException {
        return ! buffList.isEmpty() || tr.ready();
    }

    /**
     * Reading stops at the first record of a new group, which stays buffered for the next call.
     * Codes A, A, B, B, C give [A,A], then [B,B], then [C] once the reader returns null.
     */
    public List<Map<String,String>> next() throws IOException {
        List<Map<String,String>> list = new ArrayList<>();
        Map<String,String> recordMap;
        while ((recordMap = tr.readData()) != null) {
            if (isEmptyRecord(recordMap)){
                continue;
            }
            if (buffList.isEmpty()){
                buffList.add(recordMap);
                continue;
            }
            // The buffered first record's code is converted again for every comparison rather than
            // stored.
            String komaCode = itemSv.convertText(
                    recordMap.get("コマコード"), recordMap, dataSv);
            // A record without a code always closes the current group. Since no later code can
            // equal null or an empty string, such a record ends up in a group of its own.
            if (komaCode == null || komaCode.equals("")){
                list.addAll(buffList);
                buffList.clear();
                buffList.add(recordMap);
                break;
            }
            Map<String,String> preRecordMap = buffList.get(0);
            String preKomaCode = itemSv.convertText(
                    preRecordMap.get("コマコード"), preRecordMap, dataSv);
            if (komaCode.equals(preKomaCode)){
                buffList.add(recordMap);

            } else {
                list.addAll(buffList);
                buffList.clear();
                buffList.add(recordMap);
                break;
            }
        }
        
        // The buffered tail is flushed only when the reader is exhausted. After a break the loop
        // variable is non-null, so the held record waits for the next call.
        if(recordMap == null) {
            list.addAll(buffList);
            buffList.clear();
        }
        
        return list;
    }

    /**
     * Also returns true for a record with no fields, since the loop then finds no non-empty value.
     */
    private boolean isEmptyRecord(Map<String, String> record) {
        for (Map.Entry<String, String> entry : record.entrySet()) {
            String dt = entry.getValue();
            if (!dt.equals("")){
                return false;
            }
        }
        return true;
    }
    
    /**
     * Standalone driver that reads a workbook and prints the size of each group. IOExceptions are
     * logged rather than rethrown.
     */
    public static void main(String[] args){
        DataService dataSv = new DataService(null, null, null);
        
        ItemService itemSv = new ItemService("コマコード");
        itemSv.addCondAddText(new CondAddText("", "", Cond1.Cond.NOT_EQUAL, 
                new AddTexts("<@ページ>", "")));
        dataSv.add(itemSv);
        
        
        try(TableReader2 tr = new TableReader2(
                new File("/users/sampleuser/desktop/aaa.xlsx"), "", 2)){
            DataReader dr = new DataReader(tr, dataSv);
            while(dr.hasNext()){
                List<Map<String,String>> recordMap = dr.next();
                System.out.println(recordMap.size());
            }
        } catch (IOException ex) {
            Logger.getLogger(DataReader.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
}
