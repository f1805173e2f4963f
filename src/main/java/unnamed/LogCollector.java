/*
 * Collects device logs and runs shell commands through a set of static helpers. saveBugReport
 * captures a bug report into a ".tmp" file. From API level S it renames that file to the target
 * path; below S it zips it, through addToZip, under a timestamped entry name. The exec and run
 * methods start sh or /system/xbin/su, write one command line and then "exit", and pass the
 * process to readProcessOutput or logProcessResult. Both of those read standard output and the
 * error stream on two threads. The remaining helpers copy, list, scan, write, read and parse files
 * and values, and most of them log or print failures instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogCollector {
	/**
	 * Matched in logProcessResult against the LogLevel code: 0 selects the "save" message and any
	 * other code selects "clean".
	 */
	public static final int DEFAULT_VALUE = 0;

	/**
	 * 拷贝文件夹
	 * 
	 * @param srcpath
	 *            原路径
	 * @param despath
	 *            目标路径
	 */
	public static void copyDir(File srcpath, String despath) {
		// Declared outside the loop so the finally block can close the streams of the last file
		// copied, if an exception interrupted its copy.
		InputStream in = null;
		OutputStream out = null;
		try {
			// Creates despath and any missing parents before copying; each recursive call does the
			// same for its subdirectory.
			new java.io.File(despath).mkdirs();
			File[] flist = srcpath.listFiles();
			byte[] buffer = new byte[1024 * 5];
			for (int i = 0; i < flist.length; i++) {
				// 如果是文件夹递归调用自己直至最后一层的文件拷贝至指定路径
				if (flist[i].isDirectory()) {
					// The recursive call builds the target path by appending the child's name, so
					// "/src/a/b.txt" copied with despath "/dst" lands at "/dst/a/b.txt".
					copyDir(flist[i], despath + "/" + flist[i].getName());
					continue;
				}
				in = new FileInputStream(flist[i]);
				out = new FileOutputStream(despath + "/"
						+ flist[i].getName().toString());
				int buffersize = -1;
				while ((buffersize = in.read(buffer)) != -1) {
					out.write(buffer, 0, buffersize);
				}
				in.close();
				out.close();
			}
		} catch (Exception e) {
			Log.e("F0", e.getMessage());
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e1) {

			}
		}
	}

	/**
	 * On API level S and later the bugreportz -s output goes straight into the file. Older levels
	 * capture bugreport text and zip it, together with the two aee_exp directories when
	 * ro.boot.hardware starts with "mt".
	 */
	public static void saveBugReport(String filePath) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			File newFile = new File(filePath + ".tmp");
			try {
				// Standard output is copied as raw bytes, not lines, so whatever the command emits
				// reaches the file unchanged.
				Process process = Runtime.getRuntime().exec("bugreportz -s");
				InputStream in = process.getInputStream();
				FileOutputStream fileOutputStream = new FileOutputStream(
						newFile);
				int bytesRead = -1;
				byte[] buffer = new byte[1024];
				while ((bytesRead = in.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, bytesRead);
				}
				fileOutputStream.flush();
				fileOutputStream.close();
				in.close();
				// The rename runs only after the copy has finished, so a reader of filePath sees
				// the finished file and never a partial one.
				newFile.renameTo(new File(filePath));
			} catch (IOException ignored) {
				Log.e("F0", ignored.getMessage());
			}
			Log.d("F0", "** bugreportz -s cmds finish,file path: " + filePath);
			return;
		}
		File bugReport = new File(filePath + ".tmp");
		Process logcatProcess = null;
		FileOutputStream stream = null;
		OutputStreamWriter output = null;
		BufferedReader input = null;

		try {
			logcatProcess = Runtime.getRuntime().exec("bugreport");
			// FileOutputStream would create the file anyway; the explicit createNewFile just makes
			// sure the .tmp file exists before writing starts.
			if (!bugReport.exists()) {
				bugReport.createNewFile();
			}
			stream = new FileOutputStream(bugReport);
			output = new OutputStreamWriter(stream);
			String line;
			input = new BufferedReader(new InputStreamReader(logcatProcess
					.getInputStream()));
			// readLine drops the line terminators, and the next line restores each one as a single
			// '\n'.
			while ((line = input.readLine()) != null) {
				output.append(line);
				output.append('\n');
			}
			input.close();
			output.close();
		} catch (IOException e) {
			Log.e("F0", e.getMessage());
			// On a capture failure the partial .tmp file is removed and no zip is written.
			bugReport.delete();
			return;
		} finally {

			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
				if (stream != null) {
					stream.close();
				}
			} catch (IOException ignored) {

			}
		}

		File zipFile = new File(filePath);
		try {
			// 524288 bytes (512 KiB) is used both as the output buffer size and as the per-file
			// buffer size handed to addToZip.
			ZipOutputStream zippedLogStream = new ZipOutputStream(
					new BufferedOutputStream(new FileOutputStream(zipFile),
							524288));

			addToZip(zippedLogStream, bugReport,
					"bugreport_" + System.currentTimeMillis() + ".log", 524288);
			String hardware = SystemProperties.get("ro.boot.hardware",
					"Unknown");
			// When the property is missing, the "Unknown" fallback does not start with "mt", so
			// the aee_exp directories are added only when the property itself matches.
			if (hardware.startsWith("mt")) {
				addToZip(zippedLogStream, new File("/data/aee_exp"),
						"data/aee_exp", 524288);
				addToZip(zippedLogStream, new File("/data/vendor/aee_exp"),
						"data/vendor/aee_exp", 524288);
			}
			zippedLogStream.close();
		} catch (FileNotFoundException e) {
			Log.e("F0", e.getMessage());

		} catch (IOException e) {
			Log.e("F0", e.getMessage());

		}
		// The .tmp capture is deleted whether or not zipping succeeded; only the zip at filePath
		// remains.
		bugReport.delete();
	}

	/**
	 * Returns all of standard output with each line ending in "\n", or null if reading or the join
	 * fails. Both streams are read until the process closes them.
	 */
	public static String readProcessOutput(String tag, Process process) {
		InputStream inputStream = process.getInputStream();
		InputStreamReader inputStreamReader = new InputStreamReader(
				inputStream);
		BufferedReader output = new BufferedReader(inputStreamReader);

		// Log error info
		InputStream errorStream = process.getErrorStream();
		try {
			StringBuilder errorContent = new StringBuilder();
			String line;
			// The error stream is read on its own thread while standard output is read here, so a
			// full pipe on either side cannot block the process.
			Thread errorReader = new Thread(() -> errorContent.append(readStream(errorStream)));
			errorReader.start();

			line = null;
			StringBuilder content = new StringBuilder();
			while ((line = output.readLine()) != null) {
				content.append(line);
				content.append("\n");
			}
			// Waits for the error reader so errorContent is complete before it is inspected.
			errorReader.join();
			String errorOut = errorContent.toString();
			if (!TextUtils.isEmpty(errorOut.trim())) {
				Log.d(tag, "Process Error: " + errorContent);
			}
			String out = content.toString();
			if (!TextUtils.isEmpty(out.trim())) {
				Log.e(tag, "Process output: " + content);
			}
			// Returns the output even when it is empty, so the caller gets "" rather than null
			// when the process printed nothing.
			return content.toString();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		} finally {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 本地执行su指令
	 * 
	 * @param cmd
	 *            shell命令
	 */
	public static void runRootWithCallback(String tag, String cmd,
			Callback<String> callback) {
		if (TextUtils.isEmpty(cmd)) {
			Log.w(tag, "execShellProgram: cmd is empty");
			return;
		}
		Process process;
		DataOutputStream os = null;
		OutputStream processOutputStream = null;
		try {
			// The su binary is started with no arguments and receives the command through its
			// standard input, the same way sh does in runShellWithCallback.
			process = Runtime.getRuntime().exec("/system/xbin/su");
			processOutputStream = process.getOutputStream();
			os = new DataOutputStream(processOutputStream);
			Log.e(tag, "Execute command: " + cmd);
			// The command runs first, and then "exit" ends the shell, so the process stops after
			// this one command and its streams reach end of file.
			os.writeBytes(cmd + "\n");
			os.writeBytes("exit\n");
			os.flush();
			// Called before waitFor so both pipes are read while the shell runs; waiting first
			// could stall a command whose output fills a pipe.
			logProcessResult(tag, process, callback);
			process.waitFor();
		} catch (IOException | InterruptedException e) {
			Log.e("F0", Log.getStackTraceString(e));
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Log.e("F0", Log.getStackTraceString(e));
				}
			}
			if (processOutputStream != null) {
				try {
					processOutputStream.close();
				} catch (IOException e) {
					Log.e("F0", Log.getStackTraceString(e));
				}
			}
		}
	}

	/**
	 * Same steps as runRootWithCallback, but the command runs in a plain sh process.
	 */
	public static void runShellWithCallback(String tag, String cmd,
			Callback<String> callback) {
		if (TextUtils.isEmpty(cmd)) {
			Log.w(tag, "execShellProgram: cmd is empty");
			return;
		}
		Process process;
		DataOutputStream os = null;
		OutputStream processOutputStream = null;
		try {
			process = Runtime.getRuntime().exec("sh");
			processOutputStream = process.getOutputStream();
			os = new DataOutputStream(processOutputStream);
			Log.e(tag, "Execute command: " + cmd);
			os.writeBytes(cmd + "\n");
			os.writeBytes("exit\n");
			os.flush();
			logProcessResult(tag, process, callback);
			process.waitFor();
		} catch (IOException | InterruptedException e) {
			Log.e("F0", Log.getStackTraceString(e));
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Log.e("F0", Log.getStackTraceString(e));
				}
			}
			if (processOutputStream != null) {
				try {
					processOutputStream.close();
				} catch (IOException e) {
					Log.e("F0", Log.getStackTraceString(e));
				}
			}
		}
	}

	public static String execShellForOutput(String tag, String[] cmd,
			boolean needWaitProcessDown) throws IOException, InterruptedException {
		Process process = null;
		StringBuilder sb = new StringBuilder();
		DataOutputStream os = null;
		OutputStream processOutputStream;

		process = Runtime.getRuntime().exec("sh");
		processOutputStream = process.getOutputStream();
		os = new DataOutputStream(processOutputStream);

		// Each argument is followed by a space, so {"ls", "-l"} becomes the line "ls -l \n" and
		// the shell splits it again by its own rules.
		for (String c : cmd) {
			sb.append(c);
			sb.append(" ");
		}
		Log.e(tag, "Execute command: " + sb);
		os.writeBytes(sb.append("\n").toString());
		os.flush();
		os.writeBytes("exit\n");
		os.flush();
		// readProcessOutput blocks until the process closes its streams, even when the wait is
		// skipped.
		String output = readProcessOutput(tag, process);
		// The process has usually ended by this point, because its output was read to end of file;
		// waitFor also makes sure it has fully exited.
		if (needWaitProcessDown) {
			process.waitFor();
		}
		return output;
	}

	/**
	 * 执行SHELL命令
	 * 
	 * @param cmd
	 *            需要执行的命令
	 * @param needWaitProcessDown
	 *            是否要等待命令执行完毕
	 */
	public static Process execShell(String tag, String[] cmd,
			boolean needWaitProcessDown) throws IOException, InterruptedException {
		Process process = null;
		StringBuilder sb = new StringBuilder();
		DataOutputStream os = null;
		OutputStream processOutputStream;

		process = Runtime.getRuntime().exec("sh");
		processOutputStream = process.getOutputStream();
		os = new DataOutputStream(processOutputStream);

		for (String c : cmd) {
			sb.append(c);
			sb.append(" ");
		}
		Log.d(tag, "Execute command: " + sb);
		os.writeBytes(sb.append("\n").toString());
		os.flush();
		os.writeBytes("exit\n");
		os.flush();
		if (needWaitProcessDown) {
			readProcessOutput(tag, process);
			process.waitFor();
			return null;
		}
		return process;
	}

	public static void logProcessResult(String tag, Process process,
			Callback<String> callback) {
		// Standard output is drained and discarded on its own thread while the error stream is
		// read here, so a full pipe on either side cannot block the process.
		new Thread(() -> readStream(process.getInputStream())).start();
		String error = readStream(process.getErrorStream());
		// readStream always adds a trailing "\n", so a process with an empty error stream yields
		// exactly "\n", and that case is skipped along with the empty string.
		if (!TextUtils.isEmpty(error) && !"\n".equals(error)) {
			Log.e(tag, "-----Process error-----\n" + error);
		}
		if (callback != null) {
			// Only the completion message is logged.
			// A case label needs a constant expression. VALUE qualifies because it is final and
			// initialized from a compile-time constant.
			final int VALUE = DEFAULT_VALUE;
			// The callback is a LogLevel. An action equal to
			// DEFAULT_VALUE (0) is reported as a save, and any other value as a clean.
			switch (((LogLevel) callback).code) {
			case VALUE:
				Log.d("CameraLogHelper", "save the camera log finish");
				break;
			default:
				Log.d("CameraLogHelper", "clean the camera log finish");
				break;
			}
		}
	}

	/**
	 * Returns "" only for a null stream. Otherwise every line is followed by "\n", plus one final
	 * "\n", so "a" and "b" give "a\nb\n\n". The stream passed in is always closed.
	 */
	public static String readStream(InputStream inputStream) {
		if (inputStream == null) {
			return "";
		}
		BufferedReader output = null;
		InputStreamReader inputStreamReader = null;
		StringBuilder content = new StringBuilder();
		try {
			inputStreamReader = new InputStreamReader(inputStream);
			output = new BufferedReader(inputStreamReader);
			String line;
			while ((line = output.readLine()) != null) {
				content.append(line);
				content.append("\n");
			}
			// This extra newline is added even when nothing was read, which logProcessResult
			// depends on when it filters out "\n".
			content.append("\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content.toString();
	}

	/**
	 * Returns an empty list for a path that is not a directory or cannot be listed; otherwise the
	 * direct children sorted oldest to newest by lastModified.
	 */
	public static List<File> listFilesByTime(String filePath) {
		List<File> _files = new ArrayList<>(); // 定义列表对象
		File _path = new File(filePath); // 定义文件对象
		if (_path.isDirectory()) { // 是文件夹执行下列代码
			File[] _tmpFiles = _path.listFiles(); // 获取文件下信息
			for (File _tmpFile : _tmpFiles == null ? new File[0] : _tmpFiles) {
				_files.add(_tmpFile);// 添加到列表
			}
		}
		// 以下为排序算法，对文件按照写入时间排序, 最新的在最后
		if (_files.size() > 0) {
			Collections.sort(_files, new Comparator() {
				public int compare(Object arg0, Object arg1) {
					File f1 = ((File) arg0);
					File f2 = ((File) arg1);
					// Only the sign of the long difference decides the result; casting a
					// difference such as 3000000000 to int would overflow, and this comparison
					// avoids that.
					long diff = f1.lastModified() - f2.lastModified();
					if (diff < 0) {
						return -1;
					} else if (diff == 0) {
						return 0;
					} else {
						return 1;
					}
				}
			});
		}
		return _files;// 返回文件列表
	}

	/**
	 * Mode rw-rw----: only the file's owner and group read and write it. A failure is printed.
	 */
	public static void keepToOwnerAndGroup(String path) {
		try {
			Files.setPosixFilePermissions(Paths.get(path), PosixFilePermissions.fromString("rw-rw----"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates f and any missing parents from the top down, applying perm, uid and gid to each
	 * directory it creates. Returns true only when f itself was newly made; for example, with only
	 * "/a" existing, "/a/b/c" creates "/a/b" and then "/a/b/c" and returns true.
	 */
	public static boolean mkdirsWithPermissions(File f, int perm, int uid,
			int gid) {
		if (f.exists()) {
			return false;
		}
		String parentPath = f.getParent();
		if (parentPath != null) {
			// The parent's result is ignored: an existing parent returns false, and f.mkdir below
			// still proceeds.
			mkdirsWithPermissions(new File(parentPath), perm, uid, gid);
		}
		if (f.mkdir()) {
			android.os.FileUtils.setPermissions(f.getPath(), perm, uid, gid);
			return true;
		}
		return false;
	}

	/**
	 * Router for media scanning.
	 *
	 * @param context
	 *            used for send broadcast to media provider to update new
	 *            inserting media file info
	 * @param path
	 *            the file or directory that need to be scanned
	 */
	public static void scanMediaFile(Context context, String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		// A path that does not exist is not a directory either, so it is broadcast as a single
		// file.
		if (!file.isDirectory()) {
			final Intent SCAN_IT = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			SCAN_IT.setData(Uri.fromFile(file));
			// UserHandle.ALL delivers the broadcast to every user on the device, not only the
			// calling user.
			context.sendBroadcastAsUser(SCAN_IT, UserHandle.ALL);
		} else {
			// Only the newest entry of the directory is scanned; scanMediaDirectory is the method
			// that visits every entry.
			List<File> files = listFilesByTime(path);
			if (files.size() > 0) {
				File newestFile = files.get(files.size() - 1);
				// The name is appended without a separator, so the path must end in "/", as in
				// "/sdcard/DCIM/" with newest "a.jpg" giving "/sdcard/DCIM/a.jpg".
				String newPath = new StringBuilder(path)
						.append(newestFile.getName()).toString();
				if (!newestFile.isDirectory()) {
					scanMediaFile(context, newPath);
				} else {
					scanMediaDirectory(context, newPath);
				}
			}
		}
	}

	/**
	 * 执行SHELL命令
	 * 
	 * @param cmd
	 *            需要执行的命令
	 * @param needWaitProcessDown
	 *            是否要等待命令执行完毕
	 */
	public static Process execRootCommand(String tag, String[] cmd,
			boolean needWaitProcessDown) throws IOException, InterruptedException {
		Process process = null;
		StringBuilder sb = new StringBuilder();
		DataOutputStream os = null;
		OutputStream processOutputStream;

		process = Runtime.getRuntime().exec("/system/xbin/su");
		processOutputStream = process.getOutputStream();
		os = new DataOutputStream(processOutputStream);

		for (String c : cmd) {
			sb.append(c);
			sb.append(" ");
		}
		Log.d(tag, "Execute command: " + sb);
		os.writeBytes(sb.append("\n").toString());
		os.flush();
		os.writeBytes("exit\n");
		os.flush();
		if (needWaitProcessDown) {
			readProcessOutput(tag, process);
			process.waitFor();
			return null;
		}
		return process;
	}

	/**
	 * 扫描此路径文件夹中所有的子文件夹，保持媒体信息的数据库更新
	 * 
	 * @param context
	 *            上下文
	 * @param path
	 *            文件夹路径
	 */
	public static void scanMediaDirectory(Context context, String path) {
		// Walks the tree depth-first, sending every regular file to scanMediaFile. A directory
		// that cannot be listed, or a path that is not a directory, ends the walk for that branch.
		File file = new File(path);
		File[] files = file.listFiles();
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				scanMediaFile(context, files[i].getAbsolutePath());
			} else {
				scanMediaDirectory(context, files[i].getAbsolutePath());
			}
		}
	}

	/**
	 * Returns false when opening, writing or closing fails. With append false, the file's previous
	 * contents are replaced.
	 */
	public static boolean writeToFile(String content, String filePath,
			boolean append) {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(filePath, append));
			writer.write(content);
		} catch (IOException e) {
			Log.e("F0", "write to file:" + filePath + " failed");
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				Log.e("F0", "close BufferedWriter failed");
				e.printStackTrace();
				// Returning from finally overrides the earlier true result, so a failed close is
				// reported as a failed write.
				return false;
			}
		}
		return true;
	}

	/**
	 * Directories expand into one entry per contained file, named by joining names with "/". An
	 * empty or unlistable directory adds no entry. size sets both the read buffer and the stream
	 * buffer in bytes.
	 */
	public static void addToZip(ZipOutputStream out, File f, String name,
			int size) {
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files == null) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				addToZip(out, files[i], name + "/" + files[i].getName(), size);
			}
			return;
		}

		BufferedInputStream in = null;
		byte[] data = new byte[size];
		try {
			out.putNextEntry(new ZipEntry(name));
			in = new BufferedInputStream(new FileInputStream(f), size);
			int count;
			while ((count = in.read(data)) != -1) {
				out.write(data, 0, count);
			}
		} catch (IOException e) {
			Log.e("F0", e.getMessage());
		} finally {
			try {
				out.flush();
				// Closing the entry in finally lets the caller keep adding entries after one file
				// fails to read.
				out.closeEntry();
				if (in != null) {
					in.close();
				}
			} catch (IOException ignored) {
				Log.e("F0", ignored.getMessage());
			}
		}
	}

	/**
	 * Returns the file's first line without its terminator, or null when the file is empty or
	 * cannot be opened or read.
	 */
	public static String readFirstLine(String path) {
		BufferedReader reader = null;
		FileReader fileReader = null;
		String ret = null;
		try {
			fileReader = new FileReader(path);
			reader = new BufferedReader(fileReader);
			ret = reader.readLine();
			return ret;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Converts param to String, Integer, Boolean, Long, Float or Double, whether clazz is the
	 * primitive or its wrapper. Any other type gets param itself, cast unchecked. A parse failure
	 * such as "abc" for Integer is logged and yields null.
	 */
	public static <T> T parseAs(String param, Class<T> clazz) {
		T val = null;
		try {
			if (String.class.isAssignableFrom(clazz)) {
				val = (T) param;
			} else if (int.class.isAssignableFrom(clazz)
					|| Integer.class.isAssignableFrom(clazz)) {
				val = (T) Integer.valueOf(param);
			} else if (boolean.class.isAssignableFrom(clazz)
					|| Boolean.class.isAssignableFrom(clazz)) {
				// Boolean.valueOf never throws: "TRUE" gives true, and "yes", "1" and null all
				// give false.
				val = (T) Boolean.valueOf(param);
			} else if (long.class.isAssignableFrom(clazz)
					|| Long.class.isAssignableFrom(clazz)) {
				val = (T) Long.valueOf(param);
			} else if (float.class.isAssignableFrom(clazz)
					|| Float.class.isAssignableFrom(clazz)) {
				val = (T) Float.valueOf(param);
			} else if (double.class.isAssignableFrom(clazz)
					|| Double.class.isAssignableFrom(clazz)) {
				val = (T) Double.valueOf(param);
			} else {
				// 用String也能存基本类型和String。
				val = (T) param;
			}
		} catch (Exception e) {
			Log.e("F0", Log.getStackTraceString(e));
		}
		return val;
	}

	/**
	 * An empty marker type; logProcessResult casts it to LogLevel.
	 */
	public interface Callback<T> {
	}
}
