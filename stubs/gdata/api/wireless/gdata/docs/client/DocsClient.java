/*
 * Stand-in for the online documents service and its client (api.wireless.gdata), which can't be
 * had. The service is a local folder: the system property "gdata.root", or else "gdata" in
 * java.io.tmpdir. Each account is a sub-folder named by its login that holds its password in the
 * file ".password"; the account's folders are its sub-folders and their files its documents.
 */
package api.wireless.gdata.docs.client;

import api.wireless.gdata.data.Feed;
import api.wireless.gdata.docs.data.DocumentEntry;
import api.wireless.gdata.docs.data.FolderEntry;
import api.wireless.gdata.parser.ParseException;
import api.wireless.gdata.util.AuthenticationException;
import api.wireless.gdata.util.ServiceException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class DocsClient {

	private final File account;

	/**
	 * Signs in: the account must exist and its stored password match.
	 */
	public DocsClient(String login, String password) throws AuthenticationException, ServiceException, IOException {
		File root = new File(System.getProperty("gdata.root", new File(System.getProperty("java.io.tmpdir"), "gdata").getPath()));
		if (!root.isDirectory())
			throw new ServiceException("The documents service is not available at " + root);
		account = new File(root, login);
		File passwordFile = new File(account, ".password");
		if (!passwordFile.isFile())
			throw new AuthenticationException("Unknown account " + login);
		BufferedReader reader = new BufferedReader(new FileReader(passwordFile));
		try {
			if (!password.equals(reader.readLine()))
				throw new AuthenticationException("Wrong password for " + login);
		} finally {
			reader.close();
		}
	}

	/**
	 * Returns the account's folder of this title, or null when there is none.
	 */
	public FolderEntry getFolderByTitle(String title) {
		File folder = new File(account, title);
		if (!folder.isDirectory())
			return null;
		FolderEntry entry = new FolderEntry();
		entry.setKey(title);
		entry.setTitle(title);
		return entry;
	}

	/**
	 * Lists the documents of a folder by title; a zip file's content type is "application/zip".
	 */
	public Feed<DocumentEntry> getFolderDocsListFeed(String folderKey) throws ParseException, IOException {
		File[] files = new File(account, folderKey).listFiles();
		if (files == null)
			throw new ParseException("The folder " + folderKey + " can not be listed");
		Arrays.sort(files);
		Feed<DocumentEntry> feed = new Feed<DocumentEntry>();
		for (File file : files) {
			if (!file.isFile())
				continue;
			DocumentEntry entry = new DocumentEntry();
			entry.setFile();
			entry.setKey(folderKey + "/" + file.getName());
			entry.setTitle(file.getName());
			entry.setContentType(isZip(file) ? "application/zip" : "application/octet-stream");
			feed.getEntries().add(entry);
		}
		return feed;
	}

	private static boolean isZip(File file) throws IOException {
		byte[] head = new byte[4];
		InputStream in = new FileInputStream(file);
		try {
			return in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
		} finally {
			in.close();
		}
	}

	/**
	 * Stores the file in the folder as a document of this title.
	 */
	public void uploadFile(FolderEntry folder, String title, File file) throws IOException {
		copy(new FileInputStream(file), new FileOutputStream(new File(new File(account, folder.getKey()), title)));
	}

	public InputStream getFileContent(DocumentEntry entry) throws IOException {
		return new FileInputStream(new File(account, entry.getKey()));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
		} finally {
			in.close();
			out.close();
		}
	}
}
