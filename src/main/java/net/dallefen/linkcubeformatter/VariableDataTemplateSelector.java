/*
 * Chooses the template file for each data row. A row's own "<name>テンプレート" value wins and is passed
 * through ItemService.convertText; otherwise the CondTemplate entries are tried in the order
 * added, and the first match names the template. The result is split into a file and an optional
 * master name, then resolved under the template folder, which must be set before getTemplateFile
 * runs.
 */
package net.dallefen.linkcubeformatter;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dallefen.stringutils.StringReplacer;

public class VariableDataTemplateSelector {

	private final String name;
	private final List<CondTemplate> itemFiles = new ArrayList<>();
	/**
	 * Data of the row given to the previous getTemplateFile call, so rows must be passed in order
	 * for conditions that compare against the previous row.
	 */
	private Map<String, String> preDataMap = new HashMap<>();
	private Path templateFolder;

	public VariableDataTemplateSelector(String templateTypeName) {
		this.name = templateTypeName.replace("テンプレート", "");
	}
	
	public String getName() {
		return name;
	}

	public Path getTemplateFolder() {
		return templateFolder;
	}

	public void setTemplateFolder(Path templateFolder) {
		this.templateFolder = templateFolder;
	}

	public void add(CondTemplate cdTemp) {
		itemFiles.add(cdTemp);
	}

	/**
	 * テンプレート選択定義ファイルから実際に使うテンプレートを取得する
	 * @param currentDataMap 現在行のデータマップ
	 * @param index 現在行のindex
	 * @param dataSv データサービス
	 * @return テンプレートのパス情報（テンプレートが決まらなければnull）
	 */
	public TemplatePathInfo getTemplateFile(Map<String, String> currentDataMap, int index, DataService dataSv) {
		String tempKeyName = name + "テンプレート";
		
		String tempName = currentDataMap.get(tempKeyName);
		if (tempName == null || tempName.equals("")) {
			for (int i = 0; i < itemFiles.size(); i++) {
				CondTemplate condTemp = itemFiles.get(i);
				// index is 0-based, but conditions receive a 1-based row number.
				if (condTemp.isMatch(index + 1, preDataMap, currentDataMap)) {
					tempName = condTemp.getTemplateName();
					break;
				}
			}
		}
		else {
			ItemService itemSv = dataSv.getByName(tempKeyName);
			tempName = itemSv.convertText(tempName, currentDataMap, dataSv);
		}
		// Updated on every call, including calls that go on to return null.
		preDataMap = currentDataMap;

		if (tempName == null || tempName.equals("")) {
			return null;
		}
		
		String masterName = null;
		// Text after the last "|" is the master name: "A|B" gives file "A" and master "B".
		int idx = tempName.lastIndexOf("|");
		if (-1 < idx) {
			masterName = tempName.substring(idx + 1 );
			tempName = tempName.substring(0, idx);
		}
		
		if (name.startsWith("増減行") || name.startsWith("増減テキスト")) {
			tempName = toIdmsName(tempName);
		}
		
		Path templateFile = Paths.get(templateFolder.toString(), StringReplacer.replaceDakuhan(tempName));
		return new TemplatePathInfo(templateFile, masterName);
	}

	/**
	 * Appends .idms unless the name already ends with it, ignoring case: "x" becomes "x.idms",
	 * "x.txt" becomes "x.txt.idms", and "x.IDMS" is unchanged.
	 */
	private String toIdmsName(String templatePath) {
		int idx = templatePath.lastIndexOf(".");
		if (-1 == idx) {
			templatePath = templatePath + ".idms";
		}
		else {
			String ext = templatePath.substring(idx);
			if (!ext.equalsIgnoreCase(".idms")) {
				templatePath = templatePath + ".idms";
			}
		}

		return templatePath;
	}
	
}
