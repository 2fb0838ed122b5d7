/*
 * Resolves template and data files for a formatting run and holds the run's shared settings:
 * header row, data range, id column name, name maker and item list. A file missing from its local
 * folder is fetched through CloudBridge.fromCloud when a bridge is present. The fetch key is the
 * folder path after "/link-cube/" plus the file name. Variable-data template selectors are cached
 * by name and created on first request.
 */
package net.dallefen.linkcubeformatter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dallefen.cloudbridge.CloudBridge;
import net.dallefen.linkcubeformatter.util.RangeList;

public class DataService{
	private final Path templateFolder;
	private final Path dataFolder;
	private final RangeList dataRangeList;
	private final CloudBridge cloudBridge;
	private final List<ItemService> list = new ArrayList<>();
	private final NameMaker nameMaker = new NameMaker();
	private final Map<String,VariableDataTemplateSelector> varDataTemplateMap = new HashMap<>();
	private final String idName;
	private int headerRowNumber = 1;
	public DataService(Path templateFolder,Path dataFolder,CloudBridge cloudBridge){
		// Uses an empty data range, and the next constructor then adds the id column name "id".
		this(templateFolder,dataFolder,"",cloudBridge);
	}
	public DataService(Path templateFolder,Path dataFolder,String dataRange,CloudBridge cloudBridge){
		this(templateFolder,dataFolder,dataRange,cloudBridge,"id");
	}
	public DataService(Path templateFolder, Path dataFolder, String dataRange,CloudBridge cloudBridge,String idName){
		this.templateFolder = templateFolder;
		this.dataFolder = dataFolder;
		this.cloudBridge=cloudBridge;
		this.dataRangeList=RangeList.createRangeList(dataRange);
		this.idName = idName;
	}
	public int getHeaderRowNumber(){
		return headerRowNumber;
	}
	public void setHeaderRowNumber(int headerRowNumber){
		this.headerRowNumber = headerRowNumber;
	}
	public Path getTemplateFolder(){
		return templateFolder;
	}
	public Path getDataFolder(){
		return dataFolder;
	}
	public Path getTemplateFile(String name) throws IOException{
		Path file = Paths.get(getTemplateFolder().toString(),name);
		// The fetch runs only for a missing file when a bridge is present. The local path is
		// returned either way, and the value from fromCloud is not used here.
		if(Files.notExists(file) && cloudBridge != null){
			String path = getTemplateFolder().toString().replace("\\","/");
			int idx = path.indexOf("/link-cube/");
			try{
				if(idx < 0) throw new IOException(); // no cloud key without the marker
				// The offset 11 is the length of "/link-cube/". So the folder
				// "C:\work\link-cube\jobs\A", after backslashes become slashes, with name "t.idml"
				// gives the key "jobs/A/t.idml".
				cloudBridge.fromCloud(path.substring(idx+11)+"/"+name);
			}catch(IOException ex){
				// Any failure, including a folder path without the marker, becomes one IOException
				// naming the file, and the cause is dropped.
				throw new IOException(name +" が見つからないか、読み込みに失敗しました");
			}
		}
		return file;
	}
	public Path getDataFile(String name) throws IOException{
		// The local lookup uses the rewritten sheet name, while a cloud fetch uses the name as
		// given, "|" part included.
		Path file = Paths.get(getDataFolder().toString(),getDataTemporaryName(name));
		if(Files.notExists(file)){
			if(cloudBridge != null){
				String path = getDataFolder().toString().replace("\\","/");
				int idx = path.indexOf("/link-cube/");
				try{
					if(idx < 0) throw new IOException(); // no cloud key without the marker
					file = cloudBridge.fromCloud(path.substring(idx+11)+"/"+name);
				}catch(IOException ex){
					throw new IOException(name +" が見つからないか、読み込みに失敗しました");
				}
			}else{
				// Without a bridge, a missing data file still comes back as a path, so the caller
				// meets the absence when opening it.
				return file;
			}
		}
		return file;
	}
	private String getDataTemporaryName(String name){
		// Only the text after the last "|" is the sheet name, so "sales|Q1" becomes
		// "sales_Q1.tsv". A name without "|" is returned unchanged.
		int sidx = name.lastIndexOf("|");
		if(-1 < sidx){ // "データファイル名|ワークシート名"という形式で与えられた時
			String wsName = name.substring(sidx+1);
			return name.substring(0,sidx) +"_"+ wsName +".tsv";
		}
		return name;
	}
	public boolean isDataRange(int index){
		return dataRangeList.isRange(index);
	}
	public CloudBridge getCloudBridge(){
		return cloudBridge;
	}
	public NameMaker getNameMaker(){
		return nameMaker;
	}
	public String getIdName(){
		return idName;
	}
	public void addTemplateSelector(VariableDataTemplateSelector templateSelector){
		// Each registered selector is pointed at this service's template folder, and a selector
		// whose name is already registered replaces the earlier one.
		templateSelector.setTemplateFolder(templateFolder);
		varDataTemplateMap.put(templateSelector.getName(),templateSelector);
	}
	public VariableDataTemplateSelector getTemplateSelector(String templateTypeName){
		return varDataTemplateMap.get(templateTypeName);
	}
	public TemplatePathInfo getVariableDataChangeTemplate(String varDataStyName, Map<String,String> dataMap, int index){
		int idx1 = varDataStyName.indexOf("<");
		int idx2 = varDataStyName.lastIndexOf(">");
		// Everything from the first "<" to the last ">" is removed, so "price<en>" selects
		// "price". Missing or reversed brackets leave the name as is.
		if(-1 < idx1 && -1 < idx2 && idx1 < idx2){
			varDataStyName = varDataStyName.replace(varDataStyName.substring(idx1,idx2+1),"");
		}
		VariableDataTemplateSelector tempSelector = varDataTemplateMap.get(varDataStyName);
		// An unknown name creates and registers a selector, so later calls with that name reuse
		// it.
		if(tempSelector == null){
			tempSelector = new VariableDataTemplateSelector(varDataStyName);
			addTemplateSelector(tempSelector);
		}
		return tempSelector.getTemplateFile(dataMap,index,this);
	}
	public int size(){
		return list.size();
	}
	public boolean isEmpty(){
		return list.isEmpty();
	}
	public boolean add(ItemService e){
		return list.add(e);
	}
	public ItemService getByName(String name){
		// The first item in insertion order whose isNameMatch accepts the name wins, with
		// ItemService.DEFAULT as the fallback.
		for(int i=0;i<list.size();i++){
			ItemService is = list.get(i);
			if(is.isNameMatch(name)){
				return is;
			}
		}
		return ItemService.DEFAULT;
	}
}
