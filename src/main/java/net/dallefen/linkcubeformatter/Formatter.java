/*
 * Builds idms or IDML documents from a template file and tabular data records, and reports the
 * written files and error messages in a FormatResult instead of throwing. The public format entry
 * point does several things in order: it splits an optional "|master" suffix off the template
 * name, loads the base template and resolves the data file. When a cloud bridge is set, it also
 * empties the local folders before formatting and uploads the produced files afterwards. It then
 * hands off to one of two methods. formatKoma writes one file per record group read by DataReader.
 * formatKomas fills the frames of one shared document, choosing each frame by its コマコード value, and
 * starts a new document whenever a group switches template. The list overload of format expands
 * variable row tables, variable text, merge text and variable frames by recursively formatting
 * sub-templates and placing them into the base document.
 */
package net.dallefen.linkcubeformatter;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import net.dallefen.cloudbridge.CloudBridge;
import net.dallefen.linkcubeformatter.data.TableReader2;
import net.dallefen.linkcubeformatter.dom.ElementFilter;
import net.dallefen.linkcubeformatter.dom.NodeTraversal;
import net.dallefen.linkcubeformatter.util.Range;
import net.dallefen.linkcubeformatter.util.RangeList;
import net.dallefen.linkcubeformatter.util.RootChildren;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * フォーマッターです。
 * idmsファイルの書き出しを行います。
 */
public class Formatter {

	/**
	 * Loads a template and rethrows a parse or read failure as a new exception whose message names
	 * the file. The original message is not kept, and callers later show only getMessage().
	 */
	private static IdmsTemplate createIdmsTemplate(Path templateFile)
												throws SAXException, IOException {
		
		// テンプレートの生成
		try {
			return new IdmsTemplate(templateFile);
		} catch(SAXException ex) {
			throw new SAXException(templateFile.getFileName() + " が不正です。");
		} catch(IOException ex) {
			throw new IOException(templateFile.getFileName() + " が見つかりません。");
		}
	}
	
	// 読み込むTemplate
	private static TemplateInfo getTemplate(IdmsTemplate baseTemplate,
									String baseMasterName,
									List<Map<String, String>> list,
									DataService dataSv,
									int dataIndex)
									throws SAXException, IOException {
		
		// Picks the template and master name for one record group. With no switch template, the
		// base template and default master are returned. A switch that names no master keeps the
		// default master. A switch naming the base template's own file reuses the already loaded
		// base object, which formatKomas relies on because it compares templates by identity.
		TemplatePathInfo tempAndMaster
								= getTemplateName(list, dataSv, dataIndex);
		if(tempAndMaster == null)
			return new TemplateInfo(baseTemplate, baseMasterName);
		
		Path recTemplateFile = tempAndMaster.getTemplateFile();
		String masterName = tempAndMaster.getMasterName();
		if(masterName == null)
			masterName = baseMasterName;
		
		if(baseTemplate.getTemplateFile().equals(recTemplateFile))
			return new TemplateInfo(baseTemplate, masterName);
		
		// Only the switch path's file name is kept and resolved again through the data service. A
		// new IdmsTemplate is parsed on every call that switches to a different file.
		recTemplateFile = dataSv.getTemplateFile(
						recTemplateFile.getFileName().toString());
		return new TemplateInfo(createIdmsTemplate(recTemplateFile), masterName);
	}
	
	// 切り替えテンプレート情報の取得
	private static TemplatePathInfo getTemplateName(List<Map<String, String>> list,
										DataService dataSv,
										int dataIndex) {
		
		// Returns the first switch found when scanning the records in order. The empty key name
		// asks for a record-level switch, and dataIndex - 1 turns the 1-based group counter into a
		// 0-based index. The result is null when no record yields a switch, including for an empty
		// list.
		for(int i = 0; i < list.size(); i++) {
			Map<String, String> recordMap = list.get(i);
			TemplatePathInfo tempAndMaster
						= dataSv.getVariableDataChangeTemplate("", recordMap, dataIndex - 1);
			if(tempAndMaster != null)
				return tempAndMaster;
		}
		return null;
	}
	
	// コマコードの取得
	private static String getKomaCode(List<Map<String, String>> list) {

		// Returns the first non-null, non-empty コマコード in the group, or the empty string when there
		// is none. formatKomas uses that empty string directly as a key into its frame map.
		for(int i = 0; i < list.size(); i++) {
			Map<String, String> recordMap = list.get(i);
			String komaCode = recordMap.get("コマコード");
			if(komaCode != null && !komaCode.equals(""))
				return komaCode;
		}
		return "";
	}
	
	// ファイルの保存
	private static void saveKoma(IdmsDocument komaDoc, Path file) {
		// Save failures are added to the document's own error set rather than thrown. The caller
		// therefore still receives the path and adds it to the file list even when writing failed.
		try {
			komaDoc.save(file);
		} catch(XMLStreamException ex) {
			komaDoc.getErrorSet().add(file.getFileName()
										+ " の変換に失敗しました。");
		} catch(IOException ex) {
			komaDoc.getErrorSet().add(file.getFileName()
										+ " の書き出しに失敗しました。");
		}
	}
	
	// ドキュメントの保存
	private static Path saveKomaDocument(IdmsDocument komaDoc,
									List<Map<String, String>> list,
									DataService dataSv) {
		
		// The extension follows the document type: .idml for IDML documents, .idms otherwise. The
		// name maker builds the path from the whole record group.
		String ext;
		if(komaDoc.isIDML())
			ext = ".idml";
		else
			ext = ".idms";
		
		Path saveFile = dataSv.getNameMaker().getIdmsFile(list, ext);
		saveKoma(komaDoc, saveFile);
		return saveFile;
	}
	
	// ドキュメントの保存
	private static Path saveKomaDocument(IdmsDocument komaDoc,
									Map<String, String> recordMap,
									DataService dataSv) {
		
		// Same as the list version, but the file name is built from one record. This path is used
		// for a single record without a コマコード, and by formatKomas for the first record of a shared
		// document.
		String ext;
		if(komaDoc.isIDML())
			ext = ".idml";
		else
			ext = ".idms";
		
		Path saveFile = dataSv.getNameMaker().getIdmsFile(recordMap, ext);
		saveKoma(komaDoc, saveFile);
		return saveFile;
	}
	
	// フォルダの空にする
	private static void clearFolder(Path folder) throws IOException {
		// Creates the folder when it is missing, then deletes only the non-directory entries
		// directly inside it. Subdirectories and their contents are left alone because the filter
		// rejects them and the listing is not recursive.
		if(Files.notExists(folder))
			Files.createDirectories(folder);
		
		DirectoryStream.Filter<Path> filter = new DirectoryStream.Filter<Path>() {
			@Override
			public boolean accept(Path entry) throws IOException {
				// ディレクトリを除外
				return !Files.isDirectory(entry);
			}
		};
		
		// The directory stream is closed even if a deletion throws. That IOException reaches
		// format, where it becomes the single error of the run.
		try(DirectoryStream<Path> stream = Files.newDirectoryStream(folder, filter)) {
			for(Path path : stream)
				Files.deleteIfExists(path);
		}
	}
	
	/**
	 * 原稿フォーマットを行います。
	 * @param templateName	テンプレート名
	 * @param dataName		データ名
	 * @param dataSv		DataServiceクラス
	 * @return				フォーマット結果
	 */
	public static FormatResult format(String templateName,
									String dataName,
									DataService dataSv) {
		
		// Passes an empty sheet name on to TableReader2.
		return format(templateName, dataName, "", dataSv);
	}
	
	/**
	 * 原稿フォーマットを行います。
	 * @param templateName	テンプレート名
	 * @param dataName		データ名
	 * @param sheetName		データシート名
	 * @param dataSv		DataServiceクラス
	 * @return				フォーマット結果
	 */
	public static FormatResult format(String templateName,
									String dataName,
									String sheetName,
									DataService dataSv) {
		
		// テンプレート
		IdmsTemplate baseTemplate;
		// データ
		Path dataFile;
		// クラウドブリッジ
		CloudBridge cloudBridge = dataSv.getCloudBridge();
		// デフォルトのマスタ名
		String masterName = null;
		
		// A failure while clearing folders, loading the template or looking up the data file ends
		// the run early. The result then has no files and exactly one error message.
		try {
			// クラウドのフォルダを空にする
			if(cloudBridge != null) {
				clearFolder(dataSv.getTemplateFolder());
				clearFolder(dataSv.getDataFolder());
				clearFolder(dataSv.getNameMaker().getSaveFolder());
			}
			
			// テンプレート名からマスター名の分離
			int idx = templateName.lastIndexOf("|");
			// Splits at the last "|": "base.idms|Master-A" gives template "base.idms" and master
			// "Master-A". Without a "|", masterName stays null, meaning there is no default
			// master.
			if(-1 < idx) {
				masterName = templateName.substring(idx + 1);
				templateName = templateName.substring(0, idx);
			}
		
			// テンプレートの生成
			baseTemplate = createIdmsTemplate(dataSv.getTemplateFile(templateName));
			
			// データ取得
			dataFile = dataSv.getDataFile(dataName);
		} catch(SAXException | IOException ex) {
			List<File> files = new ArrayList<>();
			Set<String> errors = new LinkedHashSet<>();
			
			errors.add(ex.getMessage());
			
			return new FormatResult(files, errors);
		}
		
		FormatResult result;
		// A multi-koma template produces documents whose frames are filled by koma code. Any other
		// template produces one document per record group.
		if(baseTemplate.isKomasTemplate())
			result = formatKomas(baseTemplate, masterName, dataFile, sheetName, dataSv);
		else
			result = formatKoma(baseTemplate, masterName, dataFile, sheetName, dataSv);
		
		// クラウドストレージへの展開
		if(cloudBridge != null) {
			// The upload gets the full file list, including paths whose save failed. A transfer
			// failure adds one message, and the result is still returned.
			try {
				cloudBridge.toCloud(result.getFiles());
			} catch(IOException | InterruptedException ex) {
				result.getErrors().add("ファイルの転送に失敗しました。");
			}
		}
		return result;
	}
	
	/**
	 * 単コマのフォーマットを行います。
	 */
	private static FormatResult formatKoma(IdmsTemplate baseTemplate,
										String baseMasterName,
										Path dataFile,
										String sheetName,
										DataService dataSv) {
		
		// Each group from DataReader yields at most one saved document. Groups outside the
		// configured data range are skipped but still counted, so dataIndex stays the group's
		// 1-based position in the whole data.
		List<File> files = new ArrayList<>();
		Set<String> errors = new LinkedHashSet<>();
		
		// The header row number is 1-based in the data service and is converted to 0-based for
		// TableReader2. An IOException while opening or reading ends the loop with one
		// read-failure message, and documents already written stay in the file list.
		try(TableReader2 tr = new TableReader2(dataFile, sheetName,
							dataSv.getHeaderRowNumber() - 1)) {
			int dataIndex = 1;
			DataReader dr = new DataReader(tr, dataSv);
			while(dr.hasNext()) {
				List<Map<String, String>> recordMapList = dr.next();
				
				if(!dataSv.isDataRange(dataIndex)) {
					dataIndex++;
					continue;
				}
				
				int size = recordMapList.size();
				// A single-record group uses the list overload when it has a コマコード and the
				// single-map overload otherwise, which also changes how the file name is built. A
				// group of size 0 produces nothing but still advances dataIndex.
				if(size == 1) {
					String komaCode
							= recordMapList.get(0).get("コマコード");
					
					if(komaCode != null
							&& !komaCode.equals("")) {
						try {
							TemplateInfo tempInfo = getTemplate(baseTemplate,
										baseMasterName,
										recordMapList, dataSv, dataIndex);
							IdmsTemplate template = tempInfo.getTemplate();
							
							// コマフォーマット
							IdmsDocument komaDoc
									= format(template, recordMapList, dataSv);
							// マスタ名の適用
							komaDoc.appliedMasterPage(tempInfo.getMasterName());
							
							// ファイル保存
							Path saveFile
									= saveKomaDocument(komaDoc, recordMapList, dataSv);
							files.add(saveFile.toFile());
							
							// エラー
							errors.addAll(komaDoc.getErrorSet());

						} catch(SAXException | IOException ex) {
							// A template loading failure skips only this group, and the loop
							// continues with the next one.
							errors.add(ex.getMessage());
						}
					} else {
						Map<String, String> recordMap
								= recordMapList.get(0);
						try {
							TemplateInfo tempInfo = getTemplate(baseTemplate,
										baseMasterName,
										recordMapList, dataSv, dataIndex);
							IdmsTemplate template = tempInfo.getTemplate();
							
							// コマフォーマット
							IdmsDocument komaDoc
									= format(template, recordMap, dataSv);
							// マスタ名の適用
							komaDoc.appliedMasterPage(tempInfo.getMasterName());
							
							// ファイル保存
							Path saveFile
									= saveKomaDocument(komaDoc, recordMap, dataSv);
							files.add(saveFile.toFile());
							
							// エラー
							errors.addAll(komaDoc.getErrorSet());
						} catch(SAXException | IOException ex) {
							errors.add(ex.getMessage());
						}
					}
				} else if(1 < size) {
					
					// A group with several records always uses the list overload, and its file
					// name is derived from the whole group.
					try {
						TemplateInfo tempInfo = getTemplate(baseTemplate,
									baseMasterName,
									recordMapList, dataSv, dataIndex);
						IdmsTemplate template = tempInfo.getTemplate();

						// コマフォーマット
						IdmsDocument komaDoc
								= format(template, recordMapList, dataSv);
						// マスタ名の適用
						komaDoc.appliedMasterPage(tempInfo.getMasterName());
						// ファイル保存
						Path saveFile
								= saveKomaDocument(komaDoc, recordMapList, dataSv);
						files.add(saveFile.toFile());
						
						// エラー
						errors.addAll(komaDoc.getErrorSet());
					} catch(SAXException | IOException ex) {
						errors.add(ex.getMessage());
					}
				}
				dataIndex++;
			}
		} catch(IOException ex) {
			errors.add(dataFile.getFileName()
					+ " の読み込みに失敗しました。");
		}
		return new FormatResult(files, errors);
	}
	
	/**
	 * 複数コマのフォーマットを行います。
	 */
	public static FormatResult formatKomas(IdmsTemplate baseTemplate,
										String baseMasterName,
										Path dataFile,
										String sheetName,
										DataService dataSv) {
		
		List<File> files = new ArrayList<>();
		Set<String> errors = new LinkedHashSet<>();
		
		// フレーム名セット
		Set<String> nameSet = new HashSet<>();
		// These element names are handed to the frame traversal so that KomaFrameHandler can
		// collect koma frames. The same set is reused whenever the template switches.
		nameSet.add("Spread");
		nameSet.add("Story");
		nameSet.add("MasterSpread");
		
		// IdmsDocument生成
		IdmsDocument baseDoc = baseTemplate.createDocument();
		// テンプレートのコマ
		KomaFrameHandler handler = new KomaFrameHandler();
		// The handler maps each koma code to its source frame in baseDoc. komaMap must always
		// describe the current baseDoc, which is why both are rebuilt together on a template
		// switch.
		NodeTraversal.traverseNodeNameSet(baseDoc.getDocument().getDocumentElement(),
												nameSet, handler, false);
		// コマのマップ
		Map<String, CopySrcFrame> komaMap = handler.getKomaMap();
		
		try(TableReader2 tr = new TableReader2(dataFile, sheetName,
							dataSv.getHeaderRowNumber() - 1)) {
			int dataIndex = 1;
			// firstRecordMap is the first record of the open document's first group and decides
			// that document's file name. While it is null, no group has been assigned to the
			// document and nothing is saved.
			Map<String, String> firstRecordMap = null;
			String masterName = null;
			DataReader dr = new DataReader(tr, dataSv);
			while(dr.hasNext()) {
				List<Map<String, String>> recordMapList = dr.next();

				if(!dataSv.isDataRange(dataIndex)) {
					dataIndex++;
					continue;
				}

				try {
					TemplateInfo tempInfo = getTemplate(baseTemplate,
										baseMasterName,
										recordMapList, dataSv, dataIndex);
					IdmsTemplate template = tempInfo.getTemplate();
					
					// Comparing by identity works because getTemplate returns the very same
					// baseTemplate object when there is no switch, or when the switch names the
					// same file.
					if(template == baseTemplate) {
						if(firstRecordMap == null)
							firstRecordMap = recordMapList.get(0);
					} else {
						// On a switch, the open document is finished with the previous group's
						// master, its errors are collected and it is saved. Then a fresh document
						// and frame map are built, and baseTemplate is replaced so later groups
						// compare against the new template.
						if(firstRecordMap != null) {
							baseDoc.appliedMasterPage(masterName);
							errors.addAll(baseDoc.getErrorSet());
							Path saveFile = saveKomaDocument(baseDoc,
										firstRecordMap, dataSv);
							files.add(saveFile.toFile());
						}
						
						baseTemplate = template;
						baseDoc = baseTemplate.createDocument();
						firstRecordMap = recordMapList.get(0);
						
						KomaFrameHandler kf = new KomaFrameHandler();
						NodeTraversal.traverseNodeNameSet(baseDoc.getDocument().getDocumentElement(),
													nameSet, kf, false);
						komaMap = kf.getKomaMap();
					}
					// the open document is saved above with the master of its own records
					masterName = tempInfo.getMasterName();

					// A group is matched to a frame by koma code. A code with no frame, or a frame
					// without a frame node, places nothing and adds no error.
					String komaCode = getKomaCode(recordMapList);
					CopySrcFrame koma = komaMap.get(komaCode);

					if(koma != null && koma.getFrameNode() != null) {
						IdmsTemplate komaTemplate
								= baseTemplate.getKomaTemplate(koma);
						IdmsDocument komaDoc;
						
						int size = recordMapList.size();
						// As in formatKoma, only a single record with an empty code uses the
						// single-map overload. Here an empty code is reached only if the frame map
						// holds an entry under "".
						if(size == 1) {
							if(komaCode.equals(""))
								komaDoc = format(komaTemplate,
												recordMapList.get(0), dataSv);
							else
								komaDoc = format(komaTemplate,
												recordMapList, dataSv);
						} else
							komaDoc = format(komaTemplate,
											recordMapList, dataSv);
						
						// エラー
						errors.addAll(komaDoc.getErrorSet());

						// フレーム差し込み
						baseDoc.placeKoma(koma.getFrameNode(), komaDoc);
						// コマの後処理
						for(Node storyNd : koma.getStoryNodeList())
							storyNd.getParentNode().removeChild(storyNd);
						// After the filled koma is placed, the template frame and its stories are
						// removed from baseDoc and the entry is cleared. The placement above must
						// come first because it takes this frame node as its position.
						Element frameNd = koma.getFrameNode();
						frameNd.getParentNode().removeChild(frameNd);
						koma.clear();
					}

				} catch(SAXException | IOException ex) {
					errors.add(ex.getMessage());
				}
				dataIndex++;
			}
			
			// The last open document is finished the same way after the loop. If no group fell
			// inside the data range, nothing is saved.
			if(firstRecordMap != null) {
				baseDoc.appliedMasterPage(masterName);
				errors.addAll(baseDoc.getErrorSet());
				
				// ファイル保存
				Path saveFile = saveKomaDocument(baseDoc, firstRecordMap, dataSv);
				files.add(saveFile.toFile());
			}
		} catch(IOException ex) {
			errors.add(dataFile.getFileName() + " の読み込みに失敗しました。");
		}
		return new FormatResult(files, errors);
	}
	
	/**
	 * IdmsDocumentクラスを生成します。
	 * @param template	IdmsTemplateクラス
	 * @param dataMap	データマップ
	 * @param dataSv	DataServiceクラス
	 * @return 			IdmsDocumentクラス
	 */
	public static IdmsDocument format(IdmsTemplate template,
									Map<String, String> dataMap,
									DataService dataSv) {
		
		// Creates a fresh document on each call and applies every column in the map's key order.
		// Each setData call receives the whole record, not just one value.
		IdmsDocument doc = template.createDocument();
		Set<String> keys = dataMap.keySet();
		for(String itemName : keys)
			doc.setData(itemName, dataMap, dataSv);
		return doc;
	}
	
	/**
	 * IdmsDocumentクラスを生成します。
	 * @param template		IdmsTemplateクラス
	 * @param dataMapList	データマップリスト
	 * @param dataSv		DataServiceクラス
	 * @return 				IdmsDocumentクラス
	 */
	public static IdmsDocument format(IdmsTemplate template,
									List<Map<String, String>> dataMapList,
									DataService dataSv) {
		
		// An empty group returns an unfilled document. Otherwise the base document is built from
		// the whole group. The lists of variable tables, variable text frames and merge stories,
		// and the variable frame sources, are all read before the marked section that changes the
		// document.
		if(dataMapList.isEmpty())
			return template.createDocument();
		
		// ベースドキュメント
		IdmsDocument baseDoc = template.createBaseDocument(dataMapList, dataSv);

		// 可変行表
		List<VariableRowTable> variableRowTbList
								= baseDoc.getVariableRowTableList();
		// 可変テキスト
		List<Element> variableTxFrameNodeList
								= baseDoc.getVariableTextFrameNodeList();
		// 統合テキスト
		List<String> mergeStorySelfList
								= baseDoc.getMergeStorySelfList();
		
		// 統合テキストの処理
		Map<String, List<Map<String, String>>>
					mergeStorySelfMap = new HashMap<>();
		// Merge text data is prepared up front. updateMergeTextDataMapList blanks repeated values
		// and writes an ID label into the frame. Stories whose link names match no data column
		// return null and are left out of the map, so the merge step skips them.
		for(int i = 0; i < mergeStorySelfList.size(); i++) {
			String mergeStorySelf = mergeStorySelfList.get(i);
			List<Map<String, String>> newDataMapList
							= updateMergeTextDataMapList(baseDoc,
											mergeStorySelf, dataMapList, dataSv);
			if(newDataMapList != null)
				mergeStorySelfMap.put(mergeStorySelf, newDataMapList);
		}
		
		// 変動フレーム
		CopySrcItems placeFrames
				= IdmsTemplate.createCopySrcItems(baseDoc.getDocument(), dataSv);
		
		// --------------------------------------- 以下、ドキュメントの変更 -----

		// 基本処理
		Map<String, String> dataMap = dataMapList.get(0);
		// Only the first record is written directly into the base document. The other records
		// reach it only through the variable tables, variable text, merge text and variable frames
		// below.
		Set<String> keys = dataMapList.get(0).keySet();
		for(String itemName : keys)
			baseDoc.setData(itemName, dataMap, dataSv);
		
		// 可変行表の処理
		for(int i = 0; i < variableRowTbList.size(); i++) {
			VariableRowTable varRowTb = variableRowTbList.get(i);
			
			String self = varRowTb.getSelf();
			String style = varRowTb.getStyle();
			// The column name is the text after the last "%3a" of the object style, as returned by
			// getItemName.
			String tempKeyName = getItemName(style);
			
			IdmsTemplate rowBaseTemplate
						= template.getVariableRowTableTemplate(
								baseDoc.getCycleTemplateFiles(), self);
			
			// 別テンプレートで処理を行う場合のリスト
			List<Map<String, String>> filterDataMapList
							= VariableRowTable.createDataMapList(
										dataMapList, tempKeyName, rowBaseTemplate, self);
			
			// Each filtered record j may switch to another template. A switch whose file is
			// already on the document's cycle list is refused with a circular-reference message.
			// self is reassigned from each placement's return value and passed to the next row's
			// placement.
			for(int j = 0; j < filterDataMapList.size(); j++) {
				Map<String, String> dataMap1 = filterDataMapList.get(j);
				
				IdmsTemplate rowChangeTemplate = null;
				TemplatePathInfo tempAndMaster
					= dataSv.getVariableDataChangeTemplate(tempKeyName, dataMap1, j);
				if(tempAndMaster != null) {
					Path varDataChangeTemplateFile = tempAndMaster.getTemplateFile();
					if(baseDoc.containsCycleTemplate(varDataChangeTemplateFile)) {
						String s = baseDoc.toCycleTemplateString()
								+ "→" + varDataChangeTemplateFile.getFileName();
						baseDoc.getErrorSet().add(s + " ファイル参照が循環しています。");
					} else {
						try {
							varDataChangeTemplateFile
									= dataSv.getTemplateFile(
											varDataChangeTemplateFile.getFileName().toString());
							
							List<Path> cycleTemplateFiles
									= baseDoc.getCycleTemplateFiles();
							cycleTemplateFiles.add(varDataChangeTemplateFile);
							
							rowChangeTemplate
									= template.getVariableRowTableTemplateFromFile(cycleTemplateFiles);
						} catch(SAXException ex) {
							baseDoc.getErrorSet().add(varDataChangeTemplateFile.getFileName()
																+ " が不正です。");
						} catch(IOException ex) {
							baseDoc.getErrorSet().add(varDataChangeTemplateFile.getFileName()
											+ " が見つからないか、読み込みに失敗しました。");
						}
					}
				}
				
				// With no switch, a refused switch or a failed load, the row template derived from
				// the base is used. A bad switch therefore yields the default row plus an error
				// message.
				IdmsTemplate rowTemplate;
				if(rowChangeTemplate == null) {
					rowTemplate = rowBaseTemplate;
				} else {
					rowTemplate = rowChangeTemplate;
				}

				// 可変行表ドキュメントのフォーマット
				IdmsDocument variableRowTableDoc
							= format(rowTemplate, dataMap1, dataSv);

				// エラー処理
				baseDoc.getErrorSet().addAll(variableRowTableDoc.getErrorSet());

				// 可変行表の差し込み
				self = baseDoc.placeVariableRowTable(self, variableRowTableDoc
														, j, filterDataMapList, dataSv);
			}
		}
		
		// 可変テキストの処理
		for(int i = 0; i < variableTxFrameNodeList.size(); i++) {
			// Variable text frames are identified by their ParentStory id, and the column name
			// comes from their object style. That name may carry a <...> condition, which
			// createDataMapList applies to filter the records.
			Element varTxFrameNd
					= variableTxFrameNodeList.get(i);
			String self = varTxFrameNd.getAttribute("ParentStory");
			String style = varTxFrameNd.getAttribute("AppliedObjectStyle");
			String tempKeyName = getItemName(style);

			IdmsTemplate baseTemplate = template.getVariableTextTemplate(
					baseDoc.getCycleTemplateFiles(), self);

			// 別テンプレートで処理を行う場合のリスト
			List<Map<String, String>> filterDataMapList
							= createDataMapList(dataMapList, tempKeyName, 
									baseTemplate, "story_vartxt");

			for(int j = 0; j < filterDataMapList.size(); j++) {
				Map<String, String> dataMap1 = filterDataMapList.get(j);

				IdmsTemplate changeTemplate = null;
				TemplatePathInfo tempAndMaster
					= dataSv.getVariableDataChangeTemplate(tempKeyName, dataMap1, j);
				if(tempAndMaster != null) {
					Path varDataChangeTemplateFile = tempAndMaster.getTemplateFile();
					if(baseDoc.containsCycleTemplate(varDataChangeTemplateFile)) {
						String s = baseDoc.toCycleTemplateString() + "→"
											+ varDataChangeTemplateFile.getFileName();
						baseDoc.getErrorSet().add(s + " ファイル参照が循環しています。");
					} else {
						try {
							varDataChangeTemplateFile
									= dataSv.getTemplateFile(
											varDataChangeTemplateFile.getFileName().toString());

							List<Path> cycleTemplateFiles
									= baseDoc.getCycleTemplateFiles();
							cycleTemplateFiles.add(varDataChangeTemplateFile);

							changeTemplate = template.getVariableTextTemplateFromFile(cycleTemplateFiles);
						} catch(SAXException ex) {
							baseDoc.getErrorSet().add(varDataChangeTemplateFile.getFileName()
																+ " が不正です。");
						} catch(IOException ex) {
							baseDoc.getErrorSet().add(varDataChangeTemplateFile.getFileName()
											+ " が見つからないか、読み込みに失敗しました。");
						}
					}
				}

				IdmsTemplate txtTemplate;
				if(changeTemplate == null) {
					txtTemplate = baseTemplate;
				} else {
					txtTemplate = changeTemplate;
				}
				
				IdmsDocument variableTextDoc
							= format(txtTemplate, dataMap1, dataSv);

				// エラー処理
				baseDoc.getErrorSet().addAll(variableTextDoc.getErrorSet());

				// Each filtered record's text is placed into the frame's story in list order. The
				// final argument is false here, whereas the merge text step passes true.
				baseDoc.placeCopyText(self, variableTextDoc, "story_vartxt", false);
			}
		}
		
		// 統合テキストの処理
		for(int i = 0; i < mergeStorySelfList.size(); i++) {
			String mergeStorySelf = mergeStorySelfList.get(i);

			// Stories whose preparation returned null have no entry in the map and are left
			// unchanged.
			if(mergeStorySelfMap.containsKey(mergeStorySelf)) {
				IdmsTemplate mergeTextTemplate
							= template.getMergeTextTemplate(
									baseDoc.getCycleTemplateFiles(), mergeStorySelf);
				
				List<Map<String, String>> dataMapList_
							= mergeStorySelfMap.get(mergeStorySelf);
				
				// The loop starts at 1 because the first record's values were already written by
				// the basic setData step. Each later record is formatted with the merge template
				// and appended.
				for(int j = 1; j < dataMapList_.size(); j++) {
					Map<String, String> dataMap1 = dataMapList_.get(j);
					
					// 統合テキストのフォーマット
					IdmsDocument mergeTextDoc
									= format(mergeTextTemplate, dataMap1, dataSv);
					
					// エラー処理
					baseDoc.getErrorSet().addAll(mergeTextDoc.getErrorSet());
					
					// テキストの差し込み
					baseDoc.placeCopyText(mergeStorySelf,
								mergeTextDoc, mergeStorySelf, true);
				}
			}
		}
		
		// 変動フレームの処理
		Set<String> variableFrameNameSet = placeFrames.copyFrameNameSet();
		// Each variable frame name is processed only when the first record has the matching
		// column. Frame i is always filled from record i of the group.
		for(String variableFrameName : variableFrameNameSet) {
			String tempKeyName = getItemName(variableFrameName);
			if(!dataMapList.get(0).containsKey(tempKeyName))
				continue;			// キー名がない場合は処理しない
			
			boolean variableImageBack = dataSv.getByName(tempKeyName).isVariableImageBack();
			
			List<CopySrcFrame> placeFrameList
							= placeFrames.get(variableFrameName);
			for(int i = 0; i < placeFrameList.size(); i++) {
				Map<String, String> dataMap1 = dataMapList.get(i);
				
				// 変動フレームの生成
				IdmsTemplate variableFrameTemplate
							= template.getVariableFrameTemplate(
									baseDoc.getCycleTemplateFiles(), variableFrameName, i, dataSv);
				IdmsDocument partsDoc
							= format(variableFrameTemplate, dataMap1, dataSv);
				// エラー処理
				baseDoc.getErrorSet().addAll(partsDoc.getErrorSet());

				Element frameNd = placeFrameList.get(i).getFrameNode();
				Node parentNd = frameNd.getParentNode();
				// A frame already detached from the document is skipped. After placement, the
				// frame is removed when isFrameRemove allows it, and its parent group is also
				// removed when that removal leaves it empty.
				if(parentNd != null) {
					
					// ドキュメントへの差し込み
					baseDoc.placeCopyFrame(frameNd, partsDoc, variableImageBack);

					// フレーム削除判定
					if(isFrameRemove(frameNd, dataMap1, dataSv)) {
						parentNd.removeChild(frameNd);
						
						if(Group.isEmptyGroupNode(parentNd)) {
							Node ppNd = parentNd.getParentNode();
							if(ppNd != null)
								ppNd.removeChild(parentNd);
						}
					}
				}
			}
		}
		
		return baseDoc;
	}
	
	// 項目名の取得
	private static String getItemName(String styName) {
		// Example: "ObjectStyle/データ接続%3a価格" gives "価格". An escaped "\%3a" is first turned into ":"
		// so it is not treated as a separator. With no "%3a" present, lastIndexOf is -1 and the
		// text from index 2 on is returned.
		styName = styName.replace("\\%3a", ":");
		return styName.substring(styName.lastIndexOf("%3a") + 3);
	}
	
	// フィルタリングされたデータマップリストの生成
	private static List<Map<String, String>> createDataMapList(List<Map<String, String>> dataMapList,
									String name, IdmsTemplate baseTemplate, String baseStorySelf) {
		
		// The condition is the text between the first "<" and the last ">" of the name. Without
		// such a pair, the input list object itself is returned unfiltered.
		int idx1 = name.indexOf("<");
		int idx2 = name.lastIndexOf(">");
		if(-1 < idx1 && -1 < idx2 && idx1 < idx2) {
			String sub = name.substring(idx1 + 1, idx2);
			if(sub.equals("重複なし")) {
				
				// "重複なし" keeps the first record for each distinct combination of the template's
				// link values. Example: link values A, A, B keep records 1 and 3.
				Set<String> linkNames = baseTemplate.getVariableTextLinkNames(baseStorySelf);
				
				List<Map<String, String>> filterDataMapList = new ArrayList<>();
				List<Map<String, String>> chkMapList = new ArrayList<>();
				
				for(Map<String, String> dataMap : dataMapList) {
					Map<String, String> map = new HashMap<>();
					for(String linkName : linkNames) {
						String value = dataMap.get(linkName);
						map.put(linkName, value);
					}
					
					// The containment test uses map equality over the whole key-value set, with
					// null values included, and scans every kept combination for each record.
					if(!chkMapList.contains(map)) {
						chkMapList.add(map);
						filterDataMapList.add(dataMap);
					}
				}
				return filterDataMapList;
				
			} else if(sub.contains("!=")) {
				
				// "!=" is tested before "=" because a condition like "a!=b" also contains "=".
				// Example: "<区分!=X>" keeps the records whose 区分 is not X, including records that
				// lack the column.
				int cIdx = sub.indexOf("!=");
				String item = sub.substring(0, cIdx).trim();	// 項目名
				String val = sub.substring(cIdx + 2).trim();	// 値
				
				List<Map<String, String>> filterDataMapList = new ArrayList<>();
				
				for(Map<String, String> map : dataMapList) {
					if(!val.equals(map.get(item)))
						filterDataMapList.add(map);
				}
				return filterDataMapList;
				
			} else if(sub.contains("=")) {
				
				// Item and value are trimmed, and only records whose value equals the given one
				// exactly are kept. A record without the column never matches.
				int eqIdx = sub.indexOf("=");
				String item = sub.substring(0, eqIdx).trim();	// 項目名
				String val = sub.substring(eqIdx + 1).trim();	// 値
				
				List<Map<String, String>> filterDataMapList = new ArrayList<>();
				
				for(Map<String, String> map : dataMapList) {
					if(val.equals(map.get(item)))
						filterDataMapList.add(map);
				}
				return filterDataMapList;
			}
		}
		
		return dataMapList;
	}
	
	// データ接続フレームを削除するかどうかの判定
	// データが空の場合
	private static boolean isFrameRemove(Element frameNd,
										Map<String, String> dataMap1,
										DataService serviceMap) {
		
		// Only frames whose object style starts with "ObjectStyle/データ接続%3a" can be removed.
		// Removal also requires a missing or empty value, the item's isFrameRemoveByNoImage flag,
		// and a frame that still has a parent.
		String objStyle = frameNd.getAttribute("AppliedObjectStyle");
		if(objStyle.startsWith("ObjectStyle/データ接続%3a")) {
			
			String itemName = getItemName(objStyle);
			String data1 = dataMap1.get(itemName);
			ItemService itemService
							= serviceMap.getByName(itemName);

			if((data1 == null || data1.equals(""))
					&& itemService.isFrameRemoveByNoImage()) {
				Node parentNd = frameNd.getParentNode();
				return parentNd != null;
			}
		}
		return false;
	}

	// 含まれている名前の判定
	private static boolean containsSet(Set<String> set1, Set<String> set2) {
		// Returns true when the two sets share at least one element, and false when either set is
		// empty.
		for(String item : set1) {
			if(set2.contains(item))
				return true;
		}
		return false;
	}
	
	// JSONタイプのid文字列生成
	private static String toIdString(List<String> idList) {
		
		// Wraps the per-link entries, each already shaped like "name" : [...], in a "LinkCube"
		// object. Lines end in CRLF, and a comma follows every entry except the last.
		StringBuilder sb = new StringBuilder();
		sb.append("{\"LinkCube\" : \r\n");
		sb.append("  {\r\n");
		for(int i = 0; i < idList.size(); i++) {
			String id = idList.get(i);
			sb.append("    ").append(id);
			if(i < idList.size() - 1)
				sb.append(",");
			sb.append("\r\n");
		}
		sb.append("  }\r\n");
		sb.append("}");
		return new String(sb);
	}

	// 各データの先頭から不要なリンク名のデータ（同じデータ）を削除
	private static List<Map<String, String>> updateMergeTextDataMapList(IdmsDocument baseDoc,
									String mergeStorySelf,
									List<Map<String, String>> dataMapList,
									DataService serviceMap) {
		
		// Returns null for an empty group, or when no link name in the merge story matches a
		// column of the first record. format then skips that story entirely.
		if(dataMapList.isEmpty())
			return null;
		
		Node storyNd = baseDoc.getStoryNode(mergeStorySelf);
		
		// 統合テキストのリンク名取得
		LinkNameHandler handler = new LinkNameHandler();
		NodeTraversal.traverse(storyNd, ElementFilter.ELEMENT_FILTER, handler);
		
		Set<String> linkNameSet = handler.getLinkNameSet();				// リンク名セット
		Set<String> dataItemNameSet = dataMapList.get(0).keySet();		// データ項目セット
		
		// データ項目にリンク名が含まれなかった場合の処理
		if(!containsSet(linkNameSet, dataItemNameSet))
			return null;

		// 不要データの削除
		MergeResult result = removeRepeatedData(linkNameSet, dataMapList, serviceMap.getIdName());
		// The id list becomes the frame label, and the blanked copies become the records that are
		// merged.
		List<String> idList = result.resultList;
		List<Map<String, String>> dataMapList_ = result.dataMapList;

		// IDタグの差し込み（不要な重複項目を除いたリンク名のリストをIDタグに保存）
		String idStr = toIdString(idList);							// idタグの文字列

		// The ID string is stored as a KeyValuePair with Key "Label" under Properties/Label of the
		// merge frame. A missing Label is created at the front, a missing pair is added, and an
		// existing pair has its Value overwritten. Nothing is written when the frame has no
		// Properties.
		Element mergeTxNode = baseDoc.getMergeTextFrameNode(mergeStorySelf);
		Node propNd = RootChildren.getChildByTagName(mergeTxNode, "Properties");
		if(propNd != null) {
			Node labelNd = RootChildren.getChildByTagName(propNd, "Label");
			if(labelNd == null) {
				// labelNd=null（Labelタグが存在しない場合）
				Document doc = baseDoc.getDocument();

				labelNd = doc.createElement("Label");
				Element keyValueNd = doc.createElement("KeyValuePair");
				keyValueNd.setAttribute("Key", "Label");
				keyValueNd.setAttribute("Value", idStr);
				labelNd.appendChild(keyValueNd);
				propNd.insertBefore(labelNd, propNd.getFirstChild());
			} else {
				// labelNd!=null（Labelタグが存在する場合）
				// keyValueNd = <KeyValuePairでKeyがLabelのノード>, または null
				Node keyValueNd = RootChildren.findNode(labelNd, new NodeCondition() {
					@Override
					public boolean isMatch(Node node) {
						if(node.getNodeType() == Node.ELEMENT_NODE) {
							Element elem = (Element)node;
							return elem.getNodeName().equals("KeyValuePair")
									&& elem.getAttribute("Key").equals("Label");
						} else {
							return false;
						}
					}
				}, false);
				
				if(keyValueNd == null) {
					// keyValueNd = null（KeyValuePairでKeyがLabelのものが存在しない場合）
					Document doc = baseDoc.getDocument();
					Element elem = doc.createElement("KeyValuePair");
					elem.setAttribute("Key", "Label");
					elem.setAttribute("Value", idStr);
					labelNd.appendChild(elem);
					
					// labelNd is already a child of propNd here. DOM insertBefore moves an
					// existing child, so the Label ends up first.
					propNd.insertBefore(labelNd, propNd.getFirstChild());
				} else {
					// keyValueNd != null（KeyValuePairでKeyがLabelのものが存在する場合）
					Element elem = (Element)keyValueNd;
					elem.setAttribute("Value", idStr);
				}
			}
		}

		// テキスト結合
		for(String lnm : linkNameSet) {
			ItemService ds = serviceMap.getByName(lnm);
			if(ds.isCopyTextJoin()) {
				dataMapList_ = joinRepeatedData(linkNameSet, lnm, ds, dataMapList_);
			}
		}

		return dataMapList_;
	}
	
	// リンク名付きDataRangeListの作成（同じ値で繰り返されているデータの範囲リスト）
	private static RangeList createDataRangeList(String linkName, List<Map<String, String>> dataMapList) {
		// Splits the indices into runs of equal values. Example: A, A, B, B, B gives (0,1) and
		// (2,4). A null value never starts a run but becomes preData, so A, null, A gives (0,1)
		// and (2,2). An empty list yields (0,-1).
		RangeList rList = new RangeList();
		String preData = "";	// 直前のデータ
		int min = 0;			// 最小値
		for(int i = 0; i < dataMapList.size(); i++) {
			Map<String, String> dataMap = dataMapList.get(i);
			String data = dataMap.get(linkName);
			if(i != 0 && data != null	// 直前データとの違いを調べる
					&& !data.equals(preData)) {
				rList.add(new Range(min, i - 1));	// 範囲を追加
				min = i;
			}
			preData = data;
		}
		rList.add(new Range(min, dataMapList.size() - 1));	// 最後の範囲を追加
		return rList;
	}
	
	// 先頭から不要な項目（同じ値）を削除、削除したIDの保存
	private static List<String> removeTopStart(String linkName, List<Map<String, String>> dataMapList, String idName) {
		// Blanks a value equal to the previous record's original value and appends its id to the
		// last id entry with "#". Example: values A, A, B with ids 1, 2, 3 become A, "", B, with
		// ids ["1#2", "3"].
		List<String> list = new ArrayList<>();
		String preData = null;
		for(int i = 0; i < dataMapList.size(); i++) {
			Map<String, String> dataMap = dataMapList.get(i);

			String data = dataMap.get(linkName);
			String id = dataMap.get(idName);
			if(data != null && data.equals(preData)) {
				dataMap.put(linkName, "");
				if(id != null) {
					int lastIdx = list.size() - 1;
					String mid = list.get(lastIdx) + "#" + id;
					list.set(lastIdx, mid);
				}
			} else {
				if(id != null)
					list.add(id);
			}
			preData = data;
		}
		return list;
	}
	
	// 末尾から不要な項目（同じ値）を削除、削除したIDの保存
	private static List<String> removeBottomStart(String linkName, List<Map<String, String>> dataMapList, String idName) {
		// Same as removeTopStart but walks from the end, so the last record of a run keeps its
		// value. Example: A, A, B with ids 1, 2, 3 become "", A, B, with ids ["3", "2#1"] in
		// reverse order.
		List<String> list = new ArrayList<>();
		String preData = null;
		for(int i = dataMapList.size() - 1; -1 < i; i--) {
			Map<String, String> dataMap = dataMapList.get(i);
			
			String data = dataMap.get(linkName);
			String id = dataMap.get(idName);
			if(data != null && data.equals(preData)) {
				dataMap.put(linkName, "");
				if(id != null) {
					int lastIdx = list.size() - 1;
					String mid = list.get(lastIdx) + "#" + id;
					list.set(lastIdx, mid);
				}
			} else {
				if(id != null)
					list.add(id);
			}
			preData = data;
		}
		return list;
	}
	
	// idリストの文字列生成 ex) "link_name_1" : ["#1", "#2"]
	private static String toStringIdList(String linkName, List<String> idList) {
		// An empty id list gives "name" : [].
		StringBuilder sb = new StringBuilder();
		sb.append("\"");
		sb.append(linkName);
		sb.append("\" : [");
		for(int i = 0; i < idList.size(); i++) {
			String id = idList.get(i);
			if(0 < i)
				sb.append(", ");
			sb.append("\"").append(id).append("\"");
		}
		sb.append("]");
		return new String(sb);
	}

	/**
	 * Pairs the formatted id entries, one per link name, with the blanked copies of the records.
	 */
	private static class MergeResult {
		List<String> resultList;
		List<Map<String, String>> dataMapList;

		public MergeResult(List<String> resultList,
				List<Map<String, String>> dataMapList) {
			this.resultList = resultList;
			this.dataMapList = dataMapList;
		}
	}
	
	// 不要なリンク名のデータ（同じデータ）を削除するメソッド
	// データのコピーに対し、リンク名ごとに連続する同じデータを空にし、残ったIDのリストを文字列化する
	// 前のリンク名と範囲リストが異なった以降は後ろから削除する
	private static MergeResult removeRepeatedData(Set<String> linkNameSet,
									List<Map<String, String>> dataMapList,
									String idName) {
		// Works on a new HashMap for each record, so the caller's maps keep their values. The
		// ranges for each link name are computed after earlier link names have already been
		// blanked in those copies.
		List<String> result = new ArrayList<>();
		List<Map<String, String>> dataMapList_ = new ArrayList<>();
		for(Map<String, String> map : dataMapList) {
			Map<String, String> cmap = new HashMap<>(map);
			dataMapList_.add(cmap);
		}
		
		boolean topStart = true;		// topStart=>先頭から項目を削除, !topStart=>後ろから項目を削除
		RangeList preDataRngList = null;

		for(String linkName : linkNameSet) {
			RangeList dataRngList = createDataRangeList(linkName, dataMapList_);

			// Once isAllRange fails against the previous link name's ranges, topStart stays false,
			// so this link name and every later one are blanked from the bottom.
			if(topStart && preDataRngList != null
					&& !preDataRngList.isAllRange(dataRngList))	// 前のリンク名の範囲リストと異なる場合
				topStart = false;
			
			if(topStart) {
				List<String> idList = removeTopStart(linkName, dataMapList_, idName);
				result.add(toStringIdList(linkName, idList));
			}
			else {
				List<String> idList = removeBottomStart(linkName, dataMapList_, idName);
				result.add(toStringIdList(linkName, idList));
			}
				
			preDataRngList = dataRngList;
		}
		return new MergeResult(result, dataMapList_);
	}

	// 不要なリンク名のデータ（同じデータ）を削除し、前の段に値を結合するメソッド
	private static List<Map<String, String>> joinRepeatedData(Set<String> linkNameSet,
					String linkName, ItemService itemSv, List<Map<String, String>> dataMapList) {
		// names holds the link names iterated before linkName in the set.
		List<String> names = new ArrayList<>();     // 指定のリンク名より前のリンク名リスト
		for(String ln : linkNameSet) {
			if(ln.equals(linkName))
				break;
			else
				names.add(ln);
		}
		
		String joinText = itemSv.getJoinText();     // 連結文字
		
		// index points at the latest base record, and record 0 is always a base. A continuation
		// record has its value appended to the base with a style marker and the join text, then
		// cleared. Example: base "X" and continuation "Y" give
		// "X<cstyle:…_連結>sep<cstyle:データ接続:name>Y" and "".
		int index = 0;
		for(int i = 1; i < dataMapList.size(); i++) {
			Map<String, String> dataMap = dataMapList.get(i);
			if(isJoinOK(names, dataMap)) {
				Map<String, String> baseMap = dataMapList.get(index);
				String base = baseMap.get(linkName);        // 結合元
				String join = dataMap.get(linkName);        // 結合する
				
				if(base == null) base = "";
				if(join == null) join = "";
				
				// An empty continuation value adds nothing to the base but still sets the record's
				// value to "".
				if(!join.equals("")) {
					base = base + "<cstyle:データ付属:統合テキスト" + linkName + "_連結>" + joinText
									+ "<cstyle:データ接続:" + linkName + ">" + join;
				}
				
				baseMap.put(linkName, base);
                
				dataMap.put(linkName, "");
			} else {
				index = i;
			}
		}
		
		return dataMapList;
	}
	
	// 結合条件のチェック、条件に合えばtrue
	// 前のリンク名までのリンク名がすべて空白か、みつからない
	private static boolean isJoinOK(List<String> linkNames, Map<String, String> dataMap) {
		// Returns true only when every earlier link name is missing or empty in this record. With
		// no earlier names, every record after the first joins.
		for(int i = 0; i < linkNames.size(); i++) {
			String ln = linkNames.get(i);
			String value = dataMap.get(ln);
			if(value == null) {
				value = "";
			}
			if(!value.equals("")) {
				return false;
			}
		}
		
		return true;
	}

}
