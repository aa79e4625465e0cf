/*
 * Opens a local file as a document, either directly or through an SDStream wrapper, depending on
 * whether the file can be both read and written.
 */
package com.dorvador.ofdview.sources;

import android.content.Context;
import android.text.TextUtils;

import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.stream.SDStream;
import com.dorvador.ofdview.interfaces.DocumentSource;
import com.dorvador.ofdview.tools.Utils;

import java.io.File;
import java.io.IOException;

public class FileSource implements DocumentSource {
	private File file;
	private Context context;
	private String password;
	private String randKey;
	private String SMDataMd5;
	private String fileType;

	public FileSource(File file, String fileType, Context context, String password, String randKey, String SMDataMD5) {
		this.file = file;
		this.fileType = fileType;
		this.context = context;
		this.password = password;
		this.randKey = randKey;
		this.SMDataMd5 = SMDataMD5;
	}

	@Override
	public Document createDocument() throws IOException {
		// A null or missing file fails with code -604 before any open is tried.
		if(file == null || !file.exists()){
			throw Utils.getThrowable("file not exists!", "-604");
		}
		// 文档是否可读写，根据此判断如何打开文档
		if(!file.canRead() || !file.canWrite()){
			// A file that can't be both read and written is opened through SDStream, built from
			// the context and absolute path.
			SDStream sdStream = new SDStream(context, file.getAbsolutePath());
			// Only on this path is an empty type filled in from the extension: "dir/a.ofd" gives
			// "ofd", and a path with no dot gives the whole path. The field is overwritten, so
			// later calls reuse it.
			if(TextUtils.isEmpty(fileType)){
				fileType = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1);
			}
			return Document.open(sdStream, fileType, password, randKey, SMDataMd5);
		}else{
			// Readable and writable files keep fileType as given, even when it is empty.
			return Document.open(file, fileType, password, randKey, SMDataMd5);
		}

	}
}
