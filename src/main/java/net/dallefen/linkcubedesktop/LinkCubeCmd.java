/*
 * Builds a DataService from a SettingData configuration, runs Formatter.format with it, and
 * returns the error messages the run reports. formatWildCardData turns a "*" in the data name into
 * a regex and matches it against file names in the data folder. It then calls format once per
 * matching name, writing each name into the shared SettingData before the call. createDataService
 * copies each ProcessItem's options onto a new ItemService: character conversions, replacements,
 * conditional add-texts, table settings and borders. It then adds the template selectors from
 * createVariableTempList and configures the NameMaker. In both condition builders, entries are
 * chained by a connector label, and an entry whose connector maps to END closes the current group.
 */
package net.dallefen.linkcubedesktop;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dallefen.linkcubedesktop.conf.CondTemplateItem;
import net.dallefen.linkcubedesktop.conf.ProcessItem;
import net.dallefen.linkcubedesktop.conf.SettingData;
import net.dallefen.linkcubeformatter.AddTexts;
import net.dallefen.linkcubeformatter.Cond1;
import net.dallefen.linkcubeformatter.CondAddText;
import net.dallefen.linkcubeformatter.CondTemplate;
import net.dallefen.linkcubeformatter.DataService;
import net.dallefen.linkcubeformatter.FormatResult;
import net.dallefen.linkcubeformatter.Formatter;
import net.dallefen.linkcubeformatter.ItemService;
import net.dallefen.linkcubeformatter.NameMaker;
import net.dallefen.linkcubeformatter.TableDataService;
import net.dallefen.linkcubeformatter.VariableDataTemplateSelector;
import net.dallefen.linkcubeformatter.tabledata.Border;
import net.dallefen.stringutils.StringReplacer;

import org.apache.poi.ss.usermodel.BorderStyle;

/**
 * Holds no instance state; every member is static, and the only shared data are the three constant
 * maps.
 */
public class LinkCubeCmd {
    /**
     * Maps each border label used in the settings to the name of a Border.Type constant.
     * createDataService passes the result to Border.Type.valueOf, so a label missing here yields
     * null and valueOf throws NullPointerException. Each value must therefore exactly match a
     * constant name, or valueOf throws IllegalArgumentException.
     */
    private static final Map<String, String> BORDER_MAP = Collections.unmodifiableMap(new HashMap<String, String>() {{
        put("ベタ", "Solid");
        put("太い-太い", "ThickThick");
        put("太い-細い", "ThickThin");
        put("太い-細い-太い", "ThickThinThick");
        put("細い-太い", "ThinThick");
        put("細い-太い-細い", "ThinThickThin");
        put("二重線", "ThinThin");
        put("三重線", "Triple_Stroke");
        put("点線（3 & 2）", "Canned_Dashed_3x2");
        put("点線（4 & 4）", "Canned_Dashed_4x4");
        put("左斜線ハッシュ", "Left_Slant_Hash");
        put("右斜線ハッシュ", "Right_Slant_Hash");
        put("直線ハッシュ", "Straight_Hash");
        put("点", "Canned_Dotted");
        put("波状", "Wavy");
        put("ホワイトダイヤモンド", "White_Diamond");
        put("句点", "Japanese_Dots");
        put("点線", "Dashed");
    }});

    /**
     * Matches one regex metacharacter at a time and is used together with META_MAP to escape the
     * data name. "*" is among the alternatives, so a star first becomes "\*", which the wildcard
     * step then relies on.
     */
    private static final Pattern META_PATTERN =
            Pattern.compile("(\\.|\\^|\\$|\\[|\\]|\\*|\\+|\\-|\\?|\\||\\(|\\)|\\{|\\}|\\\\)");

    /**
     * Gives the escaped form for each character META_PATTERN can match, so every alternative in
     * that pattern needs a key here.
     */
    private static final Map<String, String> META_MAP = Collections.unmodifiableMap(new HashMap<String, String>() {{
        put(".", "\\.");
        put("^", "\\^");
        put("$", "\\$");
        put("[", "\\[");
        put("]", "\\]");
        put("*", "\\*");
        put("+", "\\+");
        put("-", "\\-");
        put("?", "\\?");
        put("|", "\\|");
        put("(", "\\(");
        put(")", "\\)");
        put("{", "\\{");
        put("}", "\\}");
        put("\\", "\\\\");
    }});

    /**
     * Returns the errors of all runs in the order they were first reported; the LinkedHashSet
     * keeps the same message from several files only once.
     */
    public static Set<String> formatWildCardData(SettingData sd) throws IOException {
        var errors = new LinkedHashSet<String>();
        List<String> dNameList = new ArrayList<>();

        String dataName = sd.getDataName();

        // Only "*" acts as a wildcard; "?" and every other metacharacter are escaped and match
        // literally. Example: "data*.xlsx" is escaped to "data\*\.xlsx" and then rewritten to
        // "data.*\.xlsx". It matches "data01.xlsx" but not "mydata01.xlsx", because matches() must
        // cover the whole file name.
        if (dataName.contains("*")) {
            // メタ文字をエスケープし、ワイルドカードを正規表現に変換
            dataName = StringReplacer.replace(META_PATTERN, META_MAP, dataName);
            dataName = dataName.replace("\\*", ".*");
            Pattern namePattern = Pattern.compile(dataName);
            File dataFolder = new File(sd.getDataFolderPathEx());
            FilenameFilter filenameFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String fileName) {
                    Matcher matcher = namePattern.matcher(fileName);
                    return matcher.matches();
                }
            };

            // listFiles returns null when the path is not a directory or cannot be read, so that
            // case is treated the same as finding no matching file.
            File[] listFiles = dataFolder.listFiles(filenameFilter);
            if (listFiles == null) {
                listFiles = new File[0];
            }

            // When nothing matches, this error is the only result, because the loop below then
            // runs zero times and format is never called.
            if (listFiles.length == 0) {
                errors.add("ワイルドカード指定に一致する組版データが見つかりませんでした");
            }

            for (var file : listFiles) {
                dNameList.add(file.getName());
            }
        } else {
            dNameList.add(dataName);
        }

        // Each pass overwrites the data name on sd, because createDataService and format both read
        // the name from it. After the loop, sd still holds the last processed name. The file order
        // comes from listFiles, which does not guarantee any particular order.
        for (var dName : dNameList) {
            sd.setDataName(dName);
            errors.addAll(format(sd));
        }

        return errors;
    }

    /**
     * Formats one data file: it builds a fresh DataService from sd and passes the template, data
     * and sheet names to Formatter.format.
     */
    public static Set<String> format(SettingData sd) throws IOException {
        DataService ds = createDataService(sd);
        FormatResult result = Formatter.format(sd.getTemplateName(), sd.getDataName(), sd.getSheetName(), ds);

        return result.getErrors();
    }

    private static DataService createDataService(SettingData sd) {
        DataService dSv = new DataService(Paths.get(sd.getTemplateFolderPathEx()),
                Paths.get(sd.getDataFolderPathEx()), sd.getDataRange(), null);
        dSv.setHeaderRowNumber(sd.getHeaderRowNumber());

        // Each ProcessItem becomes one ItemService, added to dSv in list order.
        for (ProcessItem pItem : sd.getProcessItems()) {
            ItemService itemSv = new ItemService(pItem.getItemName());
            ProcessItem.Replace numberRep = pItem.getNumberRep();
            // Any Replace value other than the listed ones maps to NONE. Only digits offer
            // KANJI_NUMBER; kana, letters and symbols support only WIDE and NARROW.
            if (numberRep == ProcessItem.Replace.全角に置換する) {
                itemSv.setDigit(ItemService.ConvertNW.WIDE);
            } else if (numberRep == ProcessItem.Replace.半角に置換する) {
                itemSv.setDigit(ItemService.ConvertNW.NARROW);
            } else if (numberRep == ProcessItem.Replace.漢数字に置換する) {
                itemSv.setDigit(ItemService.ConvertNW.KANJI_NUMBER);
            } else {
                itemSv.setDigit(ItemService.ConvertNW.NONE);
            }

            ProcessItem.Replace kanaRep = pItem.getKanaRep();
            if (kanaRep == ProcessItem.Replace.全角に置換する) {
                itemSv.setKana(ItemService.ConvertNW.WIDE);
            } else if (kanaRep == ProcessItem.Replace.半角に置換する) {
                itemSv.setKana(ItemService.ConvertNW.NARROW);
            } else {
                itemSv.setKana(ItemService.ConvertNW.NONE);
            }

            ProcessItem.Replace letterRep = pItem.getLetterRep();
            if (letterRep == ProcessItem.Replace.全角に置換する) {
                itemSv.setAlphabet(ItemService.ConvertNW.WIDE);
            } else if (letterRep == ProcessItem.Replace.半角に置換する) {
                itemSv.setAlphabet(ItemService.ConvertNW.NARROW);
            } else {
                itemSv.setAlphabet(ItemService.ConvertNW.NONE);
            }

            ProcessItem.Replace symbolRep = pItem.getSymbolRep();
            if (symbolRep == ProcessItem.Replace.全角に置換する) {
                itemSv.setSymbol(ItemService.ConvertNW.WIDE);
            } else if (symbolRep == ProcessItem.Replace.半角に置換する) {
                itemSv.setSymbol(ItemService.ConvertNW.NARROW);
            } else {
                itemSv.setSymbol(ItemService.ConvertNW.NONE);
            }

            // Find-and-replace rules are registered in list order, each with its own regex flag.
            for (var repItem : pItem.getRepList()) {
                itemSv.addReplace(repItem.getFind(), repItem.getReplace(), repItem.isRegex());
            }

            itemSv.setCommaInsert(pItem.isNumComma());

            List<ProcessItem.AddItem> addList = pItem.getAddList();

            // AddListの最後のアイテムの次の条件は常に「なし」にする
            if (!addList.isEmpty()) {
                addList.get(addList.size() - 1).setCondCon("なし");
            }

            // CondAddTextを生成して挿入
            var cd = new CondAddText();

            // Entries accumulate conditions in one CondAddText until an entry's connector maps to
            // END. The group is then added and a new one started. Example: with connectors かつ, なし,
            // または, the first two entries form one group. The third, forced to なし, forms a second
            // group.
            for (var addItem : addList) {
                Cond1.Cond addCd;

                // Any unlisted condition label, including an empty one, maps to NONE.
                switch (addItem.getCond()) {
                    case "を含む":
                        addCd = Cond1.Cond.CONTAINS;
                        break;
                    case "を含まない":
                        addCd = Cond1.Cond.NOT_CONTAINS;
                        break;
                    case "と等しい":
                        addCd = Cond1.Cond.EQUAL;
                        break;
                    case "と等しくない":
                        addCd = Cond1.Cond.NOT_EQUAL;
                        break;
                    case "で始まる":
                        addCd = Cond1.Cond.STARTS_WITH;
                        break;
                    case "で始まらない":
                        addCd = Cond1.Cond.NOT_STARTS_WITH;
                        break;
                    case "で終わる":
                        addCd = Cond1.Cond.ENDS_WITH;
                        break;
                    case "で終わらない":
                        addCd = Cond1.Cond.NOT_ENDS_WITH;
                        break;
                    case "文字数":
                        addCd = Cond1.Cond.CHR_COUNT_EQ;
                        break;
                    case "文字数以上":
                        addCd = Cond1.Cond.CHR_COUNT_MORE;
                        break;
                    case "文字数以下":
                        addCd = Cond1.Cond.CHR_COUNT_LESS;
                        break;
                    case "入力項目数":
                        addCd = Cond1.Cond.ITEMS_COUNT_EQ;
                        break;
                    case "入力項目数以上":
                        addCd = Cond1.Cond.ITEMS_COUNT_MORE;
                        break;
                    case "入力項目数以下":
                        addCd = Cond1.Cond.ITEMS_COUNT_LESS;
                        break;
                    case "正規表現マッチ":
                        addCd = Cond1.Cond.REGEX;
                        break;
                    default:
                        addCd = Cond1.Cond.NONE;
                        break;
                }

                Cond1.Operation cdOp;

                // Any connector other than かつ or または, including the forced なし, gives END.
                switch (addItem.getCondCon()) {
                    case "かつ":
                        cdOp = Cond1.Operation.AND;
                        break;
                    case "または":
                        cdOp = Cond1.Operation.OR;
                        break;
                    default:
                        cdOp = Cond1.Operation.END;
                        break;
                }

                cd.addCond(addItem.getItemName(), addItem.getItemValue(), addCd, cdOp);

                String preAdd = addItem.getPreAdd();
                String sufAdd = addItem.getSufAdd();

                // preAdd and sufAdd must be non-null, because equals is called on both. When
                // several entries in one group carry texts, setAddTexts is called again for each
                // of them.
                if (!preAdd.equals("") || !sufAdd.equals("")) {
                    cd.setAddTexts(new AddTexts(preAdd, sufAdd));
                }

                // A new CondAddText is created after each END, so conditions from different groups
                // never share one object.
                if (cdOp == Cond1.Operation.END) {
                    itemSv.addCondAddText(cd);
                    cd = new CondAddText();
                }
            }

            itemSv.setFrameRemoveByNoImage(pItem.isEmptyImageFrameRemove());

            // テーブルの設定
            TableDataService tbSv = itemSv.getTableDataService();
            // Each boolean table option is true only when the label equals this exact string; any
            // other label turns the option off. The getters must not return null.
            tbSv.setFitTableWidth(pItem.getTableWidth().equals("テンプレートの表幅に合わせる"));
            tbSv.setPrintRange(pItem.getXlsArea().equals("印刷範囲"));
            tbSv.setUseXlsColumnWidth(pItem.getColumnWidth().equals("エクセルの列幅を使用する"));
            tbSv.setVariableColumnNumber(pItem.getColumnIndexVar());
            tbSv.setFixFirstColumnCount(pItem.getFirstColumnSizeFix());
            tbSv.setFixLastColumnCount(pItem.getLastColumnSizeFix());

            // Fixed column indexes are added one by one, in the order the ProcessItem lists them.
            for (int colIdx : pItem.getColumnIndexesFix()) {
                tbSv.addFixColumn(colIdx);
            }

            tbSv.setUseXlsRowHeight(pItem.getRowHeight().equals("エクセルの行の高さを使用する"));
            tbSv.setVariableRowNumber(pItem.getRowIndexVar());
            // Fourteen POI BorderStyle values are each mapped to a Border built from the numbered
            // width, type and swatch getters 0 to 13. Example: if getXlsBorder6() returns "点線",
            // BORDER_MAP gives "Dashed", so Excel THIN borders become Border.Type.Dashed.
            tbSv.putBorder(BorderStyle.NONE, new Border(pItem.getXlsBorderWidth0(), Border.Type.valueOf(BORDER_MAP.get(pItem.getXlsBorder0())), pItem.getXlsBorderSwatch0()));
            tbSv.putBorder(BorderStyle.DOTTED, new Border(pItem.getXlsBorderWidth1(), Border.Type.valueOf(BORDER_MAP.get(pItem.getXlsBorder1())), pItem.getXlsBorderSwatch1()));
            tbSv.putBorder(BorderStyle.HAIR, new Border(pItem.getXlsBorderWidth2(), Border.Type.valueOf(BORDER_MAP.get(pItem.getXlsBorder2())), pItem.getXlsBorderSwatch2()));
            tbSv.putBorder(BorderStyle.DASH_DOT_DOT, new Border(pItem.getXlsBorderWidth3(), Border.Type.valueOf(BORDER_MAP.get(pItem.getXlsBorder3())), pItem.getXlsBorderSwatch3()));
            tbSv.putBorder(BorderStyle.DASH_DOT, new Border(pItem.getXlsBorderWidth4(), Border.Type.valueOf(BORDER_MAP.get(pItem.getXlsBorder4())), pItem.getXlsBorderSwatch4()));
            tbSv.putBorder(BorderStyle.DASHED, new Border(pItem.getXlsBorderWidth5(), Border.Type.valueOf(BORDER_MAP.get(pItem.getXlsBorder5())), pItem.getXlsBorderSwatch5()));
            tbSv.putBorder(BorderStyle.THIN, new Border(pItem.getXlsBorderWidth6(), Border.Type.valueOf(BORDER_MAP.get(pItem.getXlsBorder6())), pItem.getXlsBorderSwatch6()));
            tbSv.putBorder(BorderStyle.MEDIUM_DASH_DOT_DOT, new Border(pItem.getXlsBorderWidth7(), Border.Type.valueOf(BORDER_MAP.get(pItem.getXlsBorder7())), pItem.getXlsBorderSwatch7()));
            tbSv.putBorder(BorderStyle.SLANTED_DASH_DOT, new Border(pItem.getXlsBorderWidth8(), Border.Type.valueOf(BORDER_MAP.get(pItem.getXlsBorder8())), pItem.getXlsBorderSwatch8()));
            tbSv.putBorder(BorderStyle.MEDIUM_DASH_DOT, new Border(pItem.getXlsBorderWidth9(), Border.Type.valueOf(BORDER_MAP.get(pItem.getXlsBorder9())), pItem.getXlsBorderSwatch9()));
            tbSv.putBorder(BorderStyle.MEDIUM_DASHED, new Border(pItem.getXlsBorderWidth10(), Border.Type.valueOf(BORDER_MAP.get(pItem.getXlsBorder10())), pItem.getXlsBorderSwatch10()));
            tbSv.putBorder(BorderStyle.MEDIUM, new Border(pItem.getXlsBorderWidth11(), Border.Type.valueOf(BORDER_MAP.get(pItem.getXlsBorder11())), pItem.getXlsBorderSwatch11()));
            tbSv.putBorder(BorderStyle.THICK, new Border(pItem.getXlsBorderWidth12(), Border.Type.valueOf(BORDER_MAP.get(pItem.getXlsBorder12())), pItem.getXlsBorderSwatch12()));
            tbSv.putBorder(BorderStyle.DOUBLE, new Border(pItem.getXlsBorderWidth13(), Border.Type.valueOf(BORDER_MAP.get(pItem.getXlsBorder13())), pItem.getXlsBorderSwatch13()));
            // Fills the table's point-size map, keyed by Excel text size, with the InDesign text
            // size to use.
            for (var txSize : pItem.getXlsTxSizeList()) {
                tbSv.getPointSizeMap().put(txSize.getXlsTextSize(), txSize.getIndesignTextSize());
            }

            itemSv.setIndexEntry(pItem.isIndex());
            itemSv.setIndexEntryItemName(pItem.getIndexItem());
            itemSv.setIndexSortItemName(pItem.getIndexItemYomi());
            itemSv.setVariableImageFrame(pItem.isMultiImage());
            itemSv.setCellMerge(pItem.isNextRowMerge());
            itemSv.setCopyTextJoin(pItem.isMergeText());
            itemSv.setJoinText(pItem.getMergeJoinText());

            dSv.add(itemSv);
        }

        // Template selectors are added only after all ItemServices have been registered.
        List<VariableDataTemplateSelector> variableTempList = createVariableTempList(sd.getCondTemplates());
        
        for (var templateSelector : variableTempList) {
            dSv.addTemplateSelector(templateSelector);
        }

        // Sets the save folder and name pattern on the DataService's own NameMaker.
        NameMaker nameMaker = dSv.getNameMaker();
        nameMaker.setSaveFolder(Paths.get(sd.getSaveFolderPathEx()));
        
        String saveName = sd.getSaveName();
        // An empty save name falls back to the pattern "名称未設定-[連番]"; a null name would throw at
        // equals.
        if(saveName.equals(""))
            saveName = "名称未設定-[連番]";
        nameMaker.setSaveName(saveName);
        // In wildcard mode, this is the file currently being processed, because formatWildCardData
        // sets the name before each call.
        nameMaker.setDataName(sd.getDataName());

        return dSv;
    }

    /**
     * Groups selectors by template type, keeping the order in which each type first appears.
     * cdTemp is shared across types: conditions from consecutive items build up in one
     * CondTemplate until an END. That finished template goes to the selector of the item that ends
     * it.
     */
    private static List<VariableDataTemplateSelector> createVariableTempList(List<CondTemplateItem> condTemplateItems) {
        // テンプレート種別とVariableDataTemplateSelectorのマップ
        var map = new LinkedHashMap<String, VariableDataTemplateSelector>();
        CondTemplate cdTemp = new CondTemplate();
        
        // The last item is tracked by identity so that a final group with no END connector is
        // still added. Unlike createDataService, this method does not rewrite the last connector.
        CondTemplateItem lastItem = null;
        
        if(!condTemplateItems.isEmpty()) {
            lastItem =  condTemplateItems.get(condTemplateItems.size() - 1);
        }

        for(CondTemplateItem ctItem : condTemplateItems) {
            String tempTypeName = ctItem.getTemplateType();
            // マップを検索して、VariableDataTemplateSelectorを取得、
            VariableDataTemplateSelector vts = map.get(tempTypeName);
            // なければ生成
            if(vts == null) {
                vts = new VariableDataTemplateSelector(tempTypeName);
                // 生成したものをマップに登録
                map.put(tempTypeName, vts);
            }
            // itemの条件をCondTemplateの条件に変換
            String itemName = ctItem.getItemName();
            String condText = ctItem.getItemValue();
            String cond = ctItem.getCond();
            String condAfter = ctItem.getCondCon();
            String tempName = ctItem.getTemplateName();
            CondTemplate.Cond cd;
            
            // Any unlisted condition label, including an empty one, falls to CHANGED.
            switch(cond) {
                case "を含む":
                    cd=CondTemplate.Cond.CONTAINS;
                    break;
                case "を含まない":
                    cd=CondTemplate.Cond.NOT_CONTAINS;
                    break;
                case "と等しい":
                    cd=CondTemplate.Cond.EQUAL;
                    break;
                case "と等しくない":
                    cd=CondTemplate.Cond.NOT_EQUAL;
                    break;
                case "で始まる":
                    cd=CondTemplate.Cond.STARTS_WITH;
                    break;
                case "で始まらない":
                    cd=CondTemplate.Cond.NOT_STARTS_WITH;
                    break;
                case "で終わる":
                    cd=CondTemplate.Cond.ENDS_WITH;
                    break;
                case "で終わらない":
                    cd=CondTemplate.Cond.NOT_ENDS_WITH;
                    break;
                case "正規表現マッチ":
                    cd=CondTemplate.Cond.REGEX;
                    break;
                case "行目":
                    cd=CondTemplate.Cond.LINES;
                    break;
                case "行ごとに反復": 
                    cd=CondTemplate.Cond.SKIP;
                    break;
                default:
                    cd=CondTemplate.Cond.CHANGED;
            }
            
            CondTemplate.Operation op;
            
            // Only かつ and または continue a group; every other connector ends it.
            switch(condAfter) {
                case "かつ":
                    op=CondTemplate.Operation.AND;
                    break;
                case "または":
                    op=CondTemplate.Operation.OR;
                    break;
                default:
                    op=CondTemplate.Operation.END;
            }
            
            cdTemp.addCond(itemName, condText, cd, op);
            
            // A blank or null template name leaves the current name untouched. A later non-empty
            // name in the same group calls setTemplateName again.
            if(tempName != null && !tempName.equals("")) {
                cdTemp.setTemplateName(tempName);
            }
            
            // Example: A(type T1, かつ), B(T1, なし), C(T2, または, last). A and B join one CondTemplate
            // that is added to T1's selector on B's END. C's condition alone goes into a new
            // CondTemplate, added to T2 through the lastItem branch.
            if(op == CondTemplate.Operation.END) {
                vts.add(cdTemp);
                cdTemp = new CondTemplate();
            } else if (ctItem == lastItem) {
                vts.add(cdTemp);
            }
        }
    
        // マップからVariableDataTemplateSelectorのリストにつめて返却
        var list = new ArrayList<VariableDataTemplateSelector>();
        
        // LinkedHashMap iterates its keys in insertion order, so the list follows the order in
        // which each template type first appeared.
        Set<String> keySet = map.keySet();
        
        for(String key : keySet) {
            list.add(map.get(key));
        }
        
        return list;
    }

}
