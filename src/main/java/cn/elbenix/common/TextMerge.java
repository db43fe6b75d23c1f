/*
 * Concatenates the text of every file with a listed extension, under a single file or a directory
 * tree, into one buffer. It then writes that buffer to a Writer or to an output file. Files are
 * visited depth first in listFiles order. Each file's lines are rejoined with V.LINE_SEPARATOR and
 * the file is followed by V.LINE_SEPARATOR_DOUBLE. The whole result is held in memory before
 * anything is written.
 */
package cn.elbenix.common;

import cn.elbenix.common.bean.V;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;

//文本合并
public class TextMerge {
	// types为要合并的文件扩展名
	public static void merge(String input,String output,String[] types){
		// The output is written with FileWriter, which uses the platform default charset, and
		// input files are read with that same default.
		merge(new File(input),new File(output),types);
	}
	
	/**
	 * Errors while merging or writing come out as RuntimeException. A failure closing the writer
	 * is only printed.
	 */
	public static void merge(File input,File output,String[] types){
		Writer writer = null;
		try {
			// FileWriter reports write errors, such as a full disk, where PrintWriter would hide them
			writer = new FileWriter(output);
			merge(input,writer,types);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally{
			try {
				if(writer!=null){
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void merge(File input, Writer writer, String[] types) {
		StringBuffer sbuffer = merge(input,types);
		try {
			// The writer is flushed but not closed, so the caller keeps ownership.
			writer.append(sbuffer.toString());
			writer.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static StringBuffer merge(File input,String[] types){
		StringBuffer sbuffer=new StringBuffer();
		merge(input,sbuffer,types);
		return sbuffer;
	}
	
	public static void merge(File input,StringBuffer sbuffer,String[] types){
		if(input.isDirectory()){
			// listFiles guarantees no order, so the merged order can differ between systems.
			File[] fs = input.listFiles();
			for (File file : fs) {
				merge(file,sbuffer,types);
			}
		}else{
			// A plain file given as input is merged on its own when its extension matches.
			String type=FileUtil.getExtName(input);
			if(StringUtil.contains(types, type)){
				sbuffer.append(toString(input)).append(V.LINE_SEPARATOR_DOUBLE);
			}
		}
	}
	
	private static StringBuffer toString(File input){
		StringBuffer sbuffer = new StringBuffer();
		BufferedReader br=null;
		InputStreamReader reader = null;
		FileInputStream finput = null;
		try {
			finput = new FileInputStream(input);
			reader = new InputStreamReader(finput);
			br = new BufferedReader(reader);
			String line = null;
			while((line = br.readLine())!=null){
				// The file's own line endings become V.LINE_SEPARATOR, and a last line without a
				// terminator gains one.
				sbuffer.append(line).append(V.LINE_SEPARATOR);
			}
		} catch (Exception e) {
			// A read error is printed, and whatever was read up to that point is still returned
			// and merged.
			e.printStackTrace();
		} finally{
			try {
				if(br!=null){
					br.close();
				}
				if(reader!=null){
					reader.close();
				}
				if(finput!=null){
					finput.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sbuffer;
	}
}
