package net.dallefen.linkcubeformatter;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * フォーマット処理の結果を表す。生成したファイルとエラー重複除去済みのエラー情報を持つ。
 */
public class FormatResult{
	/**
	 * Both collections are kept as passed, so later changes by the caller show through the
	 * getters.
	 */
	private final List<File> files;
	private final Set<String> errors;
	/**
	 * コンストラクタ。
	 * @param files 生成したファイル
	 * @param errors エラー情報
	 */
	public FormatResult(List<File> files,Set<String> errors){
		this.files=files;
		this.errors=errors;
	}
	// getter
	/**
	 * 生成したファイル一覧を取得する
	 * @return 生成したファイル一覧
	 */
	public List<File> getFiles(){
		return files;
	}
	/**
	 * エラー重複除去済みのエラー情報を取得する
	 * @return エラー重複除去済みのエラー情報
	 */
	public Set<String> getErrors(){
		return errors;
	}
}
