/*
 * Reads a delimited text table row by row into maps keyed by column header. The constructor picks
 * a reader and charset from the file extension. Spreadsheets are first converted to a temporary
 * tab-separated file. It uses a comma for .csv and a tab otherwise, and skips a given number of
 * leading rows. On its first call, readData takes the first unskipped row as the header. Each call
 * then pulls one logical row with readLine, splits it with split and pairs the fields with the
 * header through createMap. readLine and split share one quote rule, so quoted fields may hold
 * separators, doubled quotes and line breaks.
 */
package net.dallefen.linkcubeformatter.data;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableReader2 implements Closeable
{
    private final Reader in;
    private final char sep;
    /**
     * Header names, read on the first readData call and null until then, with square brackets
     * turned into parentheses.
     */
    private List<String> heads;

    public TableReader2(Path inFile) throws IOException {
        this(inFile.toFile(), "", 0);
    }

    public TableReader2(File inFile) throws IOException {
        this(inFile, "", 0);
    }

    public TableReader2(Path inFile, String sheet, int skipRowSize) throws IOException {
        this(inFile.toFile(), sheet, skipRowSize);
    }

    /**
     * sheet matters only for spreadsheet files. skipRowSize rows are consumed as logical rows, so
     * a quoted multi-line row counts once, and skipping stops early at end of input.
     */
    public TableReader2(File inFile, String sheet, int skipRowSize) throws IOException {
        this.in = createReader(inFile, sheet);
        if(inFile.getName().toLowerCase().endsWith(".csv"))this.sep = ',';
        else this.sep = '\t';
        if(in.ready()){
            for(int i=0; i<skipRowSize; i++){
                if(readLine(in, sep)==null)break;
            }
        }
    }

    public boolean ready() throws IOException {
        return in.ready();
    }

    /**
     * Returns null at end of input. A blank line does not end reading: split of an empty line
     * gives one empty field, so the map has every value empty.
     */
    public Map<String, String> readData() throws IOException {
        if(heads==null){
            this.heads = readCols(in, sep);
            for(int i=0; i<heads.size(); i++){
                String colName = heads.get(i);
                // Example: a header "Price[yen]" is stored as "Price(yen)".
                heads.set(i, colName.replace("[", "(").replace("]", ")"));
            }
        }
        String line = readLine(in, sep);
        if(line==null)return null;
        return createMap(this.heads, split(line, sep));
    }

    @Override
    public void close() throws IOException{synchronized(in){if(in == null)return; in.close();}}

    public static List<String> readCols(Reader in, char sep) throws IOException {
        final String line = readLine(in, sep);
        if(line==null) return new ArrayList<>();
        return split(line, sep);
    }

    /**
     * Returns one logical row without its terminator, or an empty string for an empty line. It
     * returns null only when end of input comes before any character is read.
     */
    public static String readLine(Reader in, char sep) throws IOException {
        StringBuilder sb = new StringBuilder();
        int dqCount = 0, chr = 0;
        boolean fieldStart = true;
        while((chr = in.read()) != -1){
            // A CR or LF ends the row only after an even number of double quotes, so line breaks
            // inside a quoted field stay in the field. As in split, only the quotes of a field
            // that starts with one count, so 5" in an unquoted field does not open a quote.
            if((chr==13 || chr==10) && dqCount%2==0){
                // A CR may be followed by an LF. Marking one character ahead lets anything other
                // than the LF of a CRLF pair be pushed back and read as the start of the next row.
                // This needs a reader that supports mark, which the BufferedReader from
                // createReader does.
                in.mark(1);
                int chrLF = in.read();
                if(chr!=13 || chrLF!=10)in.reset();
                break;
            }
            if(chr==34 && (fieldStart || 0<dqCount))dqCount++;
            // A separator outside quotes starts a new field, so the quote count restarts for it.
            fieldStart = chr==sep && dqCount%2==0;
            if(fieldStart)dqCount = 0;
            sb = sb.append((char)chr);
        }
        if(chr==-1){
            if(0<sb.length())
                return new String(sb);
            else
                return null;
        }
        return new String(sb);
    }


    /**
     * Quotes count only when a field opens with one. A field wrapped in quotes loses them, and
     * doubled quotes inside become single. Example with a comma: a,"b,c","d""e" gives [a, b,c,
     * d"e]. The result always has one more element than there are unquoted separators, so it is
     * never empty.
     */
    public static List<String> split(String string, char sep){
        List<String> rslt = new ArrayList<>();
        int strtIdx = 0, dqCount = 0;
        for(int i=0; i<string.length(); i++){
            char ch = string.charAt(i);
            if(ch==sep && dqCount%2==0){
                final String str;
                if(string.charAt(strtIdx)=='"' && string.charAt(i-1)=='"')str = string.substring(strtIdx+1, i-1);
                else str = string.substring(strtIdx, i);
                final String s;
                if(-1<str.indexOf('"'))s = str.replace("\"\"", "\"");
                else s = str;
                rslt.add(s);
                strtIdx = i+1;
                dqCount = 0;
                continue;
            }
            if(ch=='"'){
                if(i==strtIdx)dqCount=1;
                else if(0<dqCount)dqCount++;
            }
        }
        // The last field has no separator after it, so it is unwrapped and unescaped here by the
        // same rules.
        final String last = string.substring(strtIdx);
        final String lastStr;
        if(last.startsWith("\"") && last.endsWith("\""))lastStr = last.substring(1, last.length()-1);
        else lastStr = last;
        final String lastCol;
        if(-1<lastStr.indexOf('"'))lastCol = lastStr.replace("\"\"", "\"");
        else lastCol = lastStr;
        rslt.add(lastCol);
        return rslt;
    }

    /**
     * Missing trailing columns become empty strings, and columns beyond the header are dropped:
     * with heads [a, b, c] and cols [1] the map is {a=1, b=, c=}. A repeated header keeps its
     * first position but takes the later column's value.
     */
    public static Map<String, String> createMap(List<String> heads, List<String> cols){
        Map<String, String> map = new LinkedHashMap<>();
        for(int i=0; i<heads.size(); i++) {
            String h = heads.get(i);
            if(i<cols.size())map.put(h, cols.get(i));
            else map.put(h, "");
        }
        return map;
    }

    public static Reader createCsvReader(File file)throws IOException {
        return createReader(file, Charset.forName("MS932"));}

    public static Reader createTxtReader(File file) throws IOException {
        return createReader(file, Charset.forName("UnicodeLittle"));}

    public static Reader createTsvReader(File file) throws IOException {
        return createReader(file, StandardCharsets.UTF_8);}

    /**
     * The lower-cased extension decides the charset: MS932 for .csv, UTF-8 for .tsv and
     * UnicodeLittle for any other non-spreadsheet file. XlsUtil writes a spreadsheet as UTF-8
     * tab-separated text to a temp file that is deleted at JVM exit, and that file is then read
     * like a .tsv.
     */
    public static Reader createReader(File file, String sheet) throws IOException {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".csv")) {
            return createCsvReader(file);
        }
        else if (name.endsWith(".tsv"))
                return createTsvReader(file);
        else if (name.endsWith(".xls") || name.endsWith(".xlsx") || name.endsWith(".xlsm")) {
            File tsvFile = File.createTempFile("lc_", ".tsv");
            tsvFile.deleteOnExit();
            XlsUtil.toTextFile(file, sheet, tsvFile);
            return createTsvReader(tsvFile);
        }
        else
            return createTxtReader(file);
    }

    public static Reader createReader(File file, Charset cs) throws IOException {
        return new BufferedReader(new InputStreamReader(new FileInputStream(file), cs));}

    public static void main(String[] args) throws IOException {
        try(TableReader2 tr = new TableReader2(new File("/users/user1/desktop/aaa.txt"), "", 2)){
            Map<String, String> map;
            while((map=tr.readData()) != null){
                System.out.println(map);
            }
        }
    }
}
