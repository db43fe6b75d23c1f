/*
 * Holds one JSch SSH session and one SFTP channel to a host, and uses them to list, upload,
 * download and delete remote files and directory trees. Connection settings come from newInstance,
 * or from the no-arg constructor plus setters. open connects and must run before any file method,
 * since those all call the sftp field directly. close disconnects the channel and then the
 * session, clearing both so a later open reconnects. The recursive upload changes the channel's
 * working directory, which every method on the instance shares.
 */
package cn.elbenix.common;

import cn.elbenix.common.bean.V;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * sftp操作工具类
 */
public class SftpUtil {

	private String host;
	
	private int port;
	
	private String username;
	
	private String password;

	/**
	 * Set only by open, and non-null while a connection is held.
	 */
	private Session session;
	
	/**
	 * Opened over session. Its working directory persists between calls.
	 */
	private ChannelSftp sftp;
	
	public static final SftpUtil newInstance(String host, int port, String username, String password){
		return new SftpUtil(host, port, username, password);
	}
	
	private SftpUtil(String host, int port, String username, String password) {
		this.host=host;
		this.port=port;
		this.username=username;
		this.password=password;
	}
	
	public SftpUtil(){
		
	}
	
	public void close(){
		// The channel is closed before the session it runs over. Each field is cleared only when
		// it was still connected.
		if(null!=sftp&&sftp.isConnected()){
			sftp.disconnect();
			sftp=null;
		}
		if(null!=session&&session.isConnected()){
	    	session.disconnect();
	    	session=null;
		}
	}
	
	public SftpUtil open() throws JSchException{
		// open() is idempotent. A connected session or an existing channel is reused; a session
		// whose connect failed is replaced.
		if (null==session||!session.isConnected()) {
			JSch jsch = new JSch();
			// Host keys are checked against the running user's ~/.ssh/known_hosts.
			jsch.setKnownHosts(new File(new File(System.getProperty("user.home"), ".ssh"), "known_hosts").getPath());
			session = jsch.getSession(username, host, port);// 根据用户名，主机ip，端口获取一个Session对象
			// Every prompt is declined. promptYesNo returning false makes JSch reject a host key
			// it does not already know, so the host must be listed in known_hosts. The password
			// comes from setPassword below, not from a prompt.
			session.setUserInfo(new UserInfo() {
				@Override
				public String getPassphrase() {
					return null;
				}
				@Override
				public String getPassword() {
					return null;
				}
				@Override
				public boolean promptPassword(String message) {
					return false;
				}
				@Override
				public boolean promptPassphrase(String message) {
					return false;
				}
				@Override
				public boolean promptYesNo(String message) {
					return false;
				}
				@Override
				public void showMessage(String message) {
				}
			});
			session.setPassword(password);// 设置密码
			session.connect();// 通过Session建立链接
		}
		if (null==sftp) {
			// 打开SFTP通道
			Channel channelSftp = this.getSession().openChannel("sftp");
			channelSftp.connect();// 建立SFTP通道的连接
			sftp = (ChannelSftp) channelSftp;//得到channel对象
		}
		return this;
	}
	
	/**
	 * 递归列出所有文件
	 * */
	public List<Map<String, Object>> listAll(String remoteDirectory) throws JSchException, SftpException {
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		Vector<?> v=sftp.ls(remoteDirectory);
		Iterator<?> iterator=v.iterator();
		for(;iterator.hasNext();){
			ChannelSftp.LsEntry lsEntity=(ChannelSftp.LsEntry)iterator.next();
			String filename=lsEntity.getFilename();
			if(!filename.equals(".")&&!filename.equals("..")){
				String sPath=remoteDirectory+"/"+filename;
				SftpATTRS attrs=lsEntity.getAttrs();
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("sName", filename);
				map.put("sPath", sPath);
				map.put("sParent", remoteDirectory);
				map.put("sLongname", lsEntity.getLongname());
				map.put("isDir", attrs.isDir());
				if(attrs.isDir()){
					map.put("sType", "DIR");
					// The walk is depth first, and all descendants are added before the
					// directory's own map. For a tree a/b.txt the list holds b.txt, then a.
					list.addAll(listAll(sPath));
				}else{
					// The type is the text after the last dot: "x.tar.gz" gives "gz", ".bashrc"
					// gives "bashrc", and "README" gives "UNDEFINED".
					map.put("sType", filename.contains(".")?filename.substring(filename.lastIndexOf(".")+1):"UNDEFINED");
				}
				list.add(map);
			}
		}
		return list;
	}
	
	/**
	 * 上传文件
	 * */
	public void uploadFile(String localPath, String filename, String remotePath) 
			throws SftpException, JSchException {
		// The local parts are joined with V.FILE_SEPARATOR, while remote paths use "/".
		sftp.put(localPath+V.FILE_SEPARATOR+filename,remotePath);
	}
	
	public void uploadFile(InputStream is, String remotePath) 
			throws SftpException, JSchException {
		// The stream is read but not closed here; the caller owns it.
		sftp.put(is,remotePath);
	}
	
	/**
	 * 下载文件
	 * */
	public void downloadFile(String remotePath,String filename,String localPath) 
			throws SftpException, JSchException {
		File saveFolder = new File(localPath);
		if(!saveFolder.exists())saveFolder.mkdirs();
		sftp.get(remotePath+"/"+filename,localPath+V.FILE_SEPARATOR+filename);
	}
	
	/**
	 * 下载数据文件
	 * */
	public void downloadFiles(String remoteDirectory, String localDirectory) throws JSchException, SftpException {
		Vector<?> v=sftp.ls(remoteDirectory);
		Iterator<?> iterator=v.iterator();
		while(iterator.hasNext()){
			ChannelSftp.LsEntry lsEntity=(ChannelSftp.LsEntry)iterator.next();
			String filename=lsEntity.getFilename();
			if(filename.equals(".")||filename.equals(".."))continue;
			// A directory is recognised by a long listing that starts with "d", as in
			// "drwxr-xr-x". Every other entry, symbolic links included, is fetched with get.
			if(lsEntity.getLongname().startsWith("d")){
				new File(localDirectory+V.FILE_SEPARATOR+filename).mkdirs();
				downloadFiles(remoteDirectory+"/"+filename, localDirectory+V.FILE_SEPARATOR+filename);
			}else{
				File localFolder = new File(localDirectory);
				if(!localFolder.exists())new File(localDirectory).mkdirs();
				sftp.get(remoteDirectory+"/"+filename,localDirectory+V.FILE_SEPARATOR+filename);
			}
		}
	}
	
	public void uploadFiles(String localDirectory,String remoteDirectory) throws JSchException, SftpException {
		try{
			// mkdir creates only the last path level, so the parent of remoteDirectory must
			// already exist.
			sftp.mkdir(remoteDirectory);
		}catch(final Exception e){
			// 目录已存在时忽略
		}
		sftp.cd(remoteDirectory);
		File file = new File(localDirectory);
		// localDirectory must be an existing directory. Otherwise listFiles returns null and the
		// loop throws NullPointerException.
		File[] listFiles=file.listFiles();
		for(File f:listFiles){
			if(f.isDirectory()){
				try{
					// This mkdir is relative to the cd above. The recursive call repeats it with
					// the absolute path and ignores that failure.
					sftp.mkdir(f.getName());
				}catch(final Exception e){
					System.err.println(e);
				}
				uploadFiles(localDirectory+V.FILE_SEPARATOR+f.getName(),remoteDirectory+"/"+f.getName());
				// The recursive call left the subfolder as working directory; the next relative
				// mkdir needs this one again.
				sftp.cd(remoteDirectory);
			}else{
				// The target is the remote directory, so the file keeps its local name there.
				sftp.put(localDirectory+V.FILE_SEPARATOR+f.getName(), remoteDirectory);
			}
		}
	}
	
	/**
	 * 删除文件
	 * */
	public void deleteFile(String fullName) throws JSchException, SftpException {
		sftp.rm(fullName);
	}
	
	/**
	 * 删除文件夹
	 * */
	public void deleteDir(String remoteDirectory) throws JSchException, SftpException {
		// SFTP rmdir removes only an empty directory, so its contents must first be deleted with
		// deleteFile.
		sftp.rmdir(remoteDirectory);
	}
	
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	/**
	 * getUser and setUser are aliases of getUsername and setUsername on the same field.
	 */
	public String getUser() {
		return username;
	}
	public void setUser(String user) {
		this.username = user;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public Session getSession() {
		return session;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	/**
	 * Demo: uploads a local file from a stream, downloads it into a local folder, then closes.
	 */
	public static void main(String[] args) throws JSchException, SftpException, FileNotFoundException{
		SftpUtil sftp = SftpUtil.newInstance("203.0.113.10", 22, "root", "<password>").open();
		File file=new File("e:/demo.apk");
		InputStream is = new FileInputStream(file);
		sftp.uploadFile(is,"/home/ftpuser/app/1/demo_1.apk");
		sftp.downloadFile("/home/ftpuser/app/1/", "demo_1.apk", "D:/AAA");
		sftp.close();
	}
}
