/*
 * Wraps a Commons Net FTPClient that the private constructor connects, switches to passive mode,
 * logs in and sets to binary, and then moves files between local disk and the server. Folder
 * downloads walk the remote listing recursively, keep only plain entry names and hand each file to
 * downFile. downFile either uses the shared client synchronously or queues a task on V.pool that
 * opens a connection of its own. Each download goes into a temporary local file that is moved to
 * its final name only after the transfer succeeds, and the remote file may then be renamed to a
 * backup path. Uploads create the remote parent folders one level at a time before storing.
 */
package cn.elbenix.common;

import cn.elbenix.common.bean.V;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FtpUtil {
	/**
	 * Appended to the local target name to form the in-progress download file; the real name
	 * appears only through the move after a complete transfer.
	 */
	private final static String TEMP_SUFFIX = ".FTPDOWNLOAD$USER@MAIL#EXAMPLE";

	/**
	 * Used by the synchronous methods of this instance; asynchronous downloads never touch it and
	 * work through an instance of their own.
	 */
	public final FTPClient ftpClient;
	private final String ip, username, password;
	private final int port;

	public void connect() throws SocketException, IOException {
		ftpClient.connect(ip, port);
	}

	public void login() throws IOException {
		ftpClient.login(username, password);
	}

	public static FtpUtil newInstance(String ip, int port, String username, String password) throws SocketException, IOException {
		return new FtpUtil(ip, port, username, password);
	}

	private FtpUtil(String ip, int port, String username, String password) throws SocketException, IOException {
		this.ip = ip;
		this.port = port;
		this.username = username;
		this.password = password;

		ftpClient = new FTPClient();

		// Passive mode is set after connect because connecting resets a Commons Net client to
		// active data mode; binary type keeps file bytes from being translated in transit.
		connect();
		ftpClient.enterLocalPassiveMode();
		login();
		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
	}

	/**
	 * 下载文件夹，文件夹中的内容全部下载到指定本地文件路径
	 */
	public void downFolder(String localRootPath, String remoteRootPath, boolean async, String backupRootPath) throws IOException {
		File localFolder = new File(localRootPath);
		if (!localFolder.exists())
			localFolder.mkdirs();

		// Entries are visited from last to first in the listing; each one, file or folder, goes to
		// the private overload with the backup root passed down unchanged.
		FTPFile[] listFiles = ftpClient.listFiles(remoteRootPath);
		for (int i = listFiles.length - 1; i >= 0; i--) {
			downFolder(listFiles[i], localRootPath, remoteRootPath, async, backupRootPath);
		}
	}

	/**
	 * 下载文件夹，包含文件夹
	 */
	private void downFolder(FTPFile entry, String localRootPath, String remoteRootPath, boolean async, String backupRootPath) throws IOException {
		String entryName = entry.getName();
		// Names such as "..", "." or "a/b" would point outside the local folder being filled, so
		// they are logged and skipped instead of being joined onto the path.
		if (!isPlainName(entryName)) {
			V.logger.error("FTPDownload>>Skip entry: " + entryName);
			return;
		}
		String localPath = localRootPath + V.FILE_SEPARATOR + entryName;
		String remotePath = remoteRootPath + "/" + entryName;
		// A null backup root stays null through the whole recursion, so no remote file in that
		// tree is renamed.
		String backupPath = backupRootPath == null ? null : backupRootPath + "/" + entryName;
		if (entry.isDirectory()) {// 子文件夹
			File file = new File(localPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			FTPFile[] listFiles = ftpClient.listFiles(remotePath);
			for (int i = listFiles.length - 1; i >= 0; i--) {
				downFolder(listFiles[i], localPath, remotePath, async, backupPath);
			}
		} else {// 子文件
			// With async true this only queues the file, so the whole folder call returns before
			// the files arrive.
			downFile(remotePath, localPath, async, backupPath);
		}
	}

	private static boolean isPlainName(String name) {
		return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name) && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	/**
	 * @param remoteFullName
	 *            远程文件
	 * @param localFullName
	 *            本地文件
	 * @param async
	 *            是否异步
	 * @param backupFullName
	 *            远程备份文件
	 * @Description 下载远程文件到指定的本地文件,,如果参数async=false则以阻塞、同步方式下载.反之以非阻塞、异步方式下载;如果参数backupFullName不为空,则下载完成后将远程文件重命名为该名称否则不重命名
	 */
	public void downFile(final String remoteFullName, final String localFullName, final boolean async, final String backupFullName) throws FileNotFoundException, IOException {
		File localFile = new File(localFullName);
		// An existing regular local file is left untouched: nothing is downloaded and the remote
		// file is not renamed.
		if (localFile.exists() && !localFile.isDirectory()) {
			V.logger.error("File exists already: " + localFullName);
		} else if (async) {// 异步下载文件(存在文件拷贝则不重新下载)
			Thread thread = new Thread() {
				@Override
				public void run() {
					V.logger.info("FTPDownload>>Async>>" + "FTP://" + username + "@" + ip + ":" + port + remoteFullName + ">>" + localFullName);
					String tempFileName = localFullName + FtpUtil.TEMP_SUFFIX;
					File file = new File(tempFileName);

					OutputStream os = null;
					FtpUtil ftp = null;
					boolean done = false;
					try {
						os = new FileOutputStream(file);
						// Each task connects and logs in through newInstance, so concurrent tasks
						// never share ftpClient.
						ftp = FtpUtil.newInstance(ip, port, username, password);
						ftp.ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
						// A false result means the server refused the transfer; its reply text
						// becomes the IOException, which the catch only logs, so done stays false.
						if (!ftp.ftpClient.retrieveFile(remoteFullName, os)) {
							throw new IOException(ftp.ftpClient.getReplyString());
						}
						done = true;
					} catch (Exception e) {
						V.logger.error("FTPDownload", e);
					} finally {
						try {
							// os is null if opening the temporary file failed, and ftp is null if
							// connecting failed.
							if (os != null) {
								os.close();
							}
							if (done && StringUtil.isNotEmpty(backupFullName)) {
								// The backup path is expected to start with "/": "/bak/x/a.txt"
								// splits into bak, x and a.txt, and the loop creates "/bak" and
								// then "/bak/x" but never the last part; failures, for example for
								// an existing folder, are logged and the loop goes on.
								String[] names = backupFullName.substring(1).split("/");
								String p_name = "";
								for (int i = 0; i < names.length - 1; i++) {
									p_name += "/" + names[i];
									try {
										ftp.ftpClient.makeDirectory(p_name);
									} catch (Exception e) {
										V.logger.error(e);
									}
								}
								// The rename runs on the task's own connection, before that
								// connection is closed below.
								ftp.ftpClient.rename(remoteFullName, backupFullName);
							}
							if (ftp != null) {
								ftp.ftpClient.disconnect();
							}
							// Only a complete download is moved into place and backed up.
							if (done) {
								// The move happens after disconnect, and only when done is true,
								// so after any failure the final name never receives a partial
								// file.
								FileUtil.fileMove(file, localFile);
							}
						} catch (IOException e) {
							V.logger.error("FTPDownload", e);
						}
					}
				}
			};
			V.pool.execute(thread);
		} else {
			V.logger.info("FTPDownload>>Sync>>" + remoteFullName + ">>" + localFullName);
			String tempFileName = localFullName + FtpUtil.TEMP_SUFFIX;
			File file = new File(tempFileName);

			OutputStream os = new FileOutputStream(file);
			try {
				if (!ftpClient.retrieveFile(remoteFullName, os)) {
					throw new IOException(ftpClient.getReplyString());
				}
			} finally {
				// The stream is closed even when retrieval fails; the exception then skips both
				// the rename and the move below.
				os.close();
			}
			if (StringUtil.isNotEmpty(backupFullName)) {
				// The remote rename comes before the local move, so an error in the rename leaves
				// the download under its temporary name.
				ftpClient.rename(remoteFullName, backupFullName);
			}
			FileUtil.fileMove(file, new File(localFullName));
		}
	}

	/**
	 * 
	 * @param remoteFullName
	 *            文件全路径
	 * @param os
	 *            输出流
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void downFile(String remoteFullName, OutputStream os) throws FileNotFoundException, IOException {
		// Closes the caller's stream and disconnects the shared client whether or not the transfer
		// succeeds, so this instance needs connect and login again before any further use.
		try {
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			if (!ftpClient.retrieveFile(remoteFullName, os)) {
				throw new IOException(ftpClient.getReplyString());
			}
		} finally {
			os.close();
			ftpClient.disconnect();
		}

	}

	public void uploadFile(InputStream is, String remoteFullPath) throws IOException {
		// "/a/b/c.txt" creates "/a" and then "/a/b" before storing; the stream is not closed here,
		// so the caller keeps ownership of it, and the boolean from storeFile is ignored.
		String[] names = remoteFullPath.substring(1).split("/");
		String p_name = "";
		for (int i = 0; i < names.length - 1; i++) {
			p_name += "/" + names[i];
			try {
				ftpClient.makeDirectory(p_name);
			} catch (Exception e) {
				V.logger.error(e);
			}
		}

		ftpClient.storeFile(remoteFullPath, is);

	}

	/**
	 * 将文件上传到服务器，如果是文件夹会自动创建
	 * 
	 * @param localFileName
	 *            文件夹或者文件路径（全名）
	 * @param remoteFullPath
	 *            远程文件夹或者文件路径（全名）
	 * @throws IOException
	 */
	public void uploadFolder(String localFileName, String remoteFullPath) throws IOException {
		File localFile = new File(localFileName);
		// A missing local path is not a file, so it takes the folder branch, creates the remote
		// folders and uploads nothing because listFiles then gives null.
		if (localFile.isFile()) {
			InputStream is = new FileInputStream(localFile);
			try {
				ftpClient.storeFile(remoteFullPath, is);
			} finally {
				is.close();
			}
		} else {
			String[] names = remoteFullPath.substring(1).split("/");
			String p_name = "";
			// Unlike uploadFile, this loop also creates the last component, the target folder
			// itself; errors are swallowed without logging.
			for (int i = 0; i < names.length; i++) {
				p_name += "/" + names[i];
				try {
					ftpClient.makeDirectory(p_name);
				} catch (Exception e) {
				}
			}
			ftpClient.changeWorkingDirectory(remoteFullPath);
			File[] fs = localFile.listFiles();
			if (fs != null) {
				for (File childFile : fs) {
					String childFileFullName = localFile.getAbsolutePath() + V.FILE_SEPARATOR + childFile.getName();
					// Child remote paths are absolute, so the recursion does not depend on the
					// working directory set above.
					String remoteChildFullPath = remoteFullPath + "/" + childFile.getName();
					uploadFolder(childFileFullName, remoteChildFullPath);
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		FtpUtil ftp = FtpUtil.newInstance("203.0.113.10", 21, "USERNAME", "PASSWORD");
		// Downloads one remote file into a local stream; downFile closes that stream and the
		// connection afterwards.
		ftp.downFile("/456/RSAUtil.java", new FileOutputStream(new File("d:/a.java")));
	}

}
