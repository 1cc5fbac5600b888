/*
 * Builds the TDML markup for the saved-cities pages and for choosing a storage drive, and returns
 * it as a UTF-8 stream. Each page is the header and footer read from resources around content
 * chosen by page name. Saved links are kept in a record store as single writeUTF strings. saveLink
 * skips duplicates, and deleteLinksExcept rewrites the whole store. Drive and folder listings come
 * from helper threads that are joined at once and that reach this object's shared state through
 * the static accessors at the end of the class: the drive buffer, the folder flag and the file
 * connection.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class MyCitiesPage
{
	/**
	 * These are read once in the constructor and then wrapped around every page.
	 */
	private String header, menu, footer;
	/**
	 * Replaced on each getPage call; the join-failure messages in probeFolder and buildFolderList
	 * are also appended here.
	 */
	public StringBuffer output = new StringBuffer();
	
	/**
	 * Static, so all instances share it. It is replaced before each listing thread starts and read
	 * after join, and the helpers reach it through getDriveBuffer.
	 */
	private	static StringBuffer driveBuffer;
	private boolean jsr75Supported = false, rootFound = false, folderAvailable = false;
	private static FileConnection fileConnection = null;

	/**
	 * Reassigned on every open, because each method opens the store and closes it again before
	 * returning.
	 */
	private static RecordStore recordStore;
	/**
	 * Sets the order in which loadLinks returns links.
	 */
	private static RecordSorter comparator = new RecordSorter();
	        
	public MyCitiesPage()
	{    
		String systemFileVersion = "";
		try
		{
			// If this throws, the constructor returns before the store, the root check and the
			// page resources are set up.
			systemFileVersion = System.getProperty("microedition.io.file.FileConnection.version");
			// Only the exact string "1.0" counts as supported; the property is absent without the
			// file API.
			if(systemFileVersion != null && systemFileVersion.compareTo("1.0") == 0)
				this.jsr75Supported = true;
		}
		catch(Exception e)
		{
			System.out.println("Error checking JSR75 support");
			return;
		}
		try
		{
			// Opened with create set to true so that the store exists, because the later opens
			// pass false and fail on a missing store.
			recordStore = RecordStore.openRecordStore("tdml_browser_my_cities_links", true);
			recordStore.closeRecordStore();
		}
		catch(RecordStoreException e)
		{
			System.out.println("Exception in MY_CITIES RMS opening procedure, error opening RMS store");
		}
		this.checkRootFolder();
		
		this.header = this.readResource("/pages/my_cities/header.tdml");
		this.menu = this.readResource("/pages/my_cities/menu.tdml");
		this.footer = this.readResource("/pages/my_cities/footer.tdml");
	
	}
	private void checkRootFolder()
	{
		// Only sets the flag to true and never back to false.
		if(OptionsStore.findRecordId("top10RootFldr") != -1)
			this.rootFound = true;
	}
	
	/**
	 * Page names are matched exactly, and an unknown name yields just the header and footer. On
	 * pages that need the file API, a device without it gets a fixed resource stream with no
	 * header or footer.
	 */
	public final InputStream getPage(String pageName)
	{
		// Checked again here so that a root folder chosen after construction is noticed.
		this.checkRootFolder();
		
		byte[] bytes = null;
		
		this.output = new StringBuffer(this.header);
		
		if(pageName.compareTo("first_page") == 0)
		{
			output.append(this.menu);
			
			output.append("<br /><text align='center' value='Favorite cities' color='7777ff' sel='no' bold='yes' /><hr /><br />");
			
			String[] links = this.loadLinks();
			
			int count = links.length;
			if(count == 0)
				output.append("<br /><text align='center' value='No saved links yet' color='7777ff' bold='yes' />");
			else
			{
				for(int i = 0; i < count; i++)
				{
					// A stored link has the form "title|url", split at the first '|'. For example,
					// "Oslo|/maps/oslo" gives the title "Oslo" and the URL "/maps/oslo". A link
					// without '|' makes substring throw.
					String title = links[i].substring(0, links[i].indexOf("|")), url = links[i].substring(links[i].indexOf("|") + 1);
					output.append("<br /><text value=' ' sel='no' /><img src='/pages/img/li2.png' sel='no' />");
					output.append("<text value='").append(title).append("' size='small' bold='yes' type='urlpage' href='").append(url).append("' />");
					// The whole stored string is passed as params, so the delete action can match
					// the exact record.
					output.append("<text value='Delete' color='7777ff' align='right' type='system' href='deleteLink' size='small' params='").append(links[i]).append("' />");
				}
					
			}
		}
		if(pageName.compareTo("cities_list_page") == 0)
		{      
			if(!this.jsr75Supported) 
				return this.getClass().getResourceAsStream("/pages/my_cities/noJSR75Support.tdml");
			else if(this.rootFound)
			{
				// With a root folder already chosen, the page shows that path, a drive list for
				// choosing another drive, and the contents of that folder.
				output.append(this.menu).append("<text value='Path for ROOT folder was found!<br>").append(OptionsStore.getOption("top10RootFldr"))
				.append("'  color='0xFFFFFF' bold='yes' />");
				output.append("<text value='<br>Here you can select another drive'  color='0xFF0000' bold='yes' sel='no' />");
				output.append(this.buildDriveList());
				output.append(this.buildFolderList(OptionsStore.getOption("top10RootFldr")));
			}
			else
			{
				output.append("<br /><text align='center' value='You are first time entering into TOP10 `MY CITIES` managing page.<br> First you need to select drive, that should be used to store all downloaded data. It`s strongly recommended to select not main phone memory (usually drive C:) but some memory card (can be D: or E:) because some big cities can use lot of place to store data in phone memory.' color='ff7777' sel='no' size='small' bold='yes' /><br /><br />");
				
				output.append("<br /><text align='center' value='SELECT DRIVE' color='ff7777' sel='no' bold='yes' /><hr /><br />");
				output.append(this.buildDriveList());
			}
		}
		if(pageName.compareTo("cannot_use_selected_root") == 0)
		{      
			if(!this.jsr75Supported) 
				return this.getClass().getResourceAsStream("/pages/my_cities/noJSR75Support.tdml");
			else
			{
				output.append("<br /><text align='center' value='System cannot create TOP10 folder in selected drive, please use another.' color='ff7777' sel='no' size='small' bold='yes' /><br /><br />");
				output.append("<br /><text align='center' value='SELECT DRIVE' color='ff7777' sel='no' bold='yes' /><hr /><br />");
				output.append(this.buildDriveList());
			}
		}
		
  		this.output.append(this.footer);
  		
  		try
  		{
  			// If the "UTF-8" name is refused, the lowercase spelling is tried.
  			bytes = this.output.toString().getBytes("UTF-8"); 
  		}
  		catch (UnsupportedEncodingException e)
  		{
  			try
  			{
  				bytes = this.output.toString().getBytes("utf-8"); 
  			}
  			catch (Exception ee)
  			{
  				
  			}
  		}
  		return new ByteArrayInputStream(bytes);
	}
	/**
	 * Blocks until the DirectoryCreator thread ends and then returns folderAvailable, the flag
	 * that setFolderAvailable writes.
	 */
	public final boolean probeFolder(String folderName)
	{ 
		DirectoryCreator probe = new DirectoryCreator(this);
		probe.path = folderName;
		probe.start();
		try
		{
			probe.join();
		}
		catch(InterruptedException ie)
		{ 
			System.out.println("Exception in thread.join() "+ie);
			output.append("<br /><text align='center' value='Exception join() get file thred: "+ie+"' color='ff0000' sel='no' bold='yes' /><br /><br />");   
		}
		return this.folderAvailable;
	}
	/**
	 * The buffer is replaced before the thread starts, so RootsLister writes into a fresh one. If
	 * the join is interrupted, whatever text was written so far is returned.
	 */
	private String buildDriveList()
	{
		driveBuffer = new StringBuffer();
		Thread thread = new Thread(new RootsLister(this));
		thread.start();
		try
		{
			thread.join();
		}
		catch(InterruptedException ie)
		{ 
			System.out.println("Exception in thread.join() "+ie);
		}
		return driveBuffer.toString();
	}
	/**
	 * Works like buildDriveList, but FileListLoader lists the entries under rootDir.
	 */
	private String buildFolderList(String rootDir)
	{
		driveBuffer = new StringBuffer();
		
		FileListLoader lister = new FileListLoader(this);
		lister.path = rootDir;
		lister.start();
		try
		{
			lister.join();
		}
		catch(InterruptedException ie)
		{ 
			System.out.println("Exception in thread.join() "+ie);
			output.append("<br /><text align='center' value='Exception join() get file thred: "+ie+"' color='ff0000' sel='no' bold='yes' /><br /><br />");   
		}
		
		return driveBuffer.toString();
	}
	private String readResource(String resource)
	{
		// If anything fails while reading, the error is printed and the text read so far is
		// returned.
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(resource));
		int c = 0;
		StringBuffer sb = new StringBuffer();
		try
		{
			// bytes 192..255 are mapped to Cyrillic characters (CP1251 -> Unicode)
			while((c = dis.read()) != -1)
			{
				// For example, byte 192 becomes 1040 and byte 255 becomes 1103. All other bytes
				// keep their value.
				sb.append((char)(c >= 192 && c <= 255 ? c + 848 : c));
			}
			dis.close();
		}
		catch (Exception e)
		{
			System.err.println("ERROR in getText() "+e);
		}
		return sb.toString();
	}
	/**
	 * Returns false for a blank link, for a store that cannot be opened, or for a failed write. A
	 * link that is already stored returns true without being written again.
	 */
	public static boolean saveLink(String link)
	{
		if(link.trim().compareTo("") == 0)
			return false;
		
		boolean found = false;
		
		String[] links = MyCitiesPage.loadLinks();
		
		for(int i = 0; i < links.length; i++)
		{
			if(links[i].compareTo(link) == 0)
				found = true;
		}
		
		if(!found)
		{
			try
			{
				recordStore = RecordStore.openRecordStore("tdml_browser_my_cities_links", false);
			}
			catch(RecordStoreException e)
			{
				return false;
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			
			try
			{
				// Uses the writeUTF format, which loadLinks reads back with readUTF.
				dos.writeUTF(link);
		
				dos.flush();
	      
				byte[] data = bos.toByteArray();
		
				try
				{
					recordStore.addRecord(data, 0, data.length);
				}
				catch(RecordStoreException e)
				{
					try { recordStore.closeRecordStore(); } catch(RecordStoreException ex) { }
					return false;
				}
				dos.flush();
				bos.reset();
			}
			catch(IOException e)
			{
				try { recordStore.closeRecordStore(); } catch(RecordStoreException ex) { }
				return false;
			}
			// A failed close is only printed, and the save still counts as done.
			try
			{
				recordStore.closeRecordStore();
			}
			catch(RecordStoreNotOpenException rsnoe)
			{
				System.out.println("Exception in Options getNumRecords RecordStoreNotOpenException method: "+rsnoe);
			}
			catch(RecordStoreException rse)
			{
				System.out.println("Exception in Options getNumRecords RecordStoreException method: "+rse);
			}
		
		}
		return true;
	}
	/**
	 * Returns no links if the store cannot be opened. Records come back in RecordSorter order. If a
	 * read fails partway, the remaining slots stay null.
	 */
	private static String[] loadLinks()
	{
		String links[] = null;
		try
		{
			recordStore = RecordStore.openRecordStore("tdml_browser_my_cities_links", false);
		}
		catch(RecordStoreException e)
		{
			System.out.println("Exception in MY_CITIES openRecordStore method: "+e);
			return new String[0];
		}
		try
		{ 
			// The array is sized from the record count before the records are read.
			links = new String[recordStore.getNumRecords()];
			RecordEnumeration re = recordStore.enumerateRecords(null, comparator, false);
			int count = 0;
			byte[] options = null;
			DataInputStream dis;
			while(re.hasNextElement())
			{
				options = re.nextRecord();
				dis = new DataInputStream(new ByteArrayInputStream(options));
				// Each record holds exactly one writeUTF string.
				links[count] = dis.readUTF();count++;
			} 
		} 
		catch(RecordStoreNotOpenException rsnoe)
		{
			System.out.println("Exception in Options getNumRecords RecordStoreNotOpenException method: "+rsnoe);
		}
		catch(InvalidRecordIDException irie)
		{
			System.out.println("Exception in Options getNumRecords InvalidRecordIDException method: "+irie);
		}
		catch(RecordStoreException rse)
		{
			System.out.println("Exception in Options getNumRecords RecordStoreException method: "+rse);
		}
		catch(IOException ioe)
		{
			System.out.println("Exception in Options getNumRecords IOException method: "+ioe);
		}
		finally
		{
			try
			{
				recordStore.closeRecordStore();
			}
			catch(RecordStoreNotOpenException rsnoe)
			{
				System.out.println("Exception in Options getNumRecords RecordStoreNotOpenException method: "+rsnoe);
			}
			catch(RecordStoreException rse)
			{
				System.out.println("Exception in Options getNumRecords RecordStoreException method: "+rse);
			}
		}
		return links;
	}
	// removes every stored link, then saves back all links that differ from the given one
	public static boolean deleteLinksExcept(String linkToRemove)
	{
		// Links are read before anything is deleted, because the store is empty once the loop
		// below has run.
		String[] links = MyCitiesPage.loadLinks();
		
		try
		{
			recordStore = RecordStore.openRecordStore("tdml_browser_my_cities_links", false);
		}
		catch(RecordStoreException e)
		{
			System.out.println("Exception in MY_CITIES openRecordStore method: "+e);
			return false;
		}
		try
		{ 
			// Deletes by the IDs from a plain, unsorted enumeration.
			RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
			while(re.hasNextElement())
			{
				recordStore.deleteRecord(re.nextRecordId());
			}
		} 
		catch(RecordStoreNotOpenException rsnoe)
		{
			System.out.println("Exception in Options getNumRecords RecordStoreNotOpenException method: "+rsnoe);
		}
		catch(InvalidRecordIDException irie)
		{
			System.out.println("Exception in Options getNumRecords InvalidRecordIDException method: "+irie);
		}
		catch(RecordStoreException rse)
		{
			System.out.println("Exception in Options getNumRecords RecordStoreException method: "+rse);
		}
		finally
		{
			try
			{
				recordStore.closeRecordStore();
			}
			catch(RecordStoreNotOpenException rsnoe)
			{
				System.out.println("Exception in Options getNumRecords RecordStoreNotOpenException method: "+rsnoe);
			}
			catch(RecordStoreException rse)
			{
				System.out.println("Exception in Options getNumRecords RecordStoreException method: "+rse);
			}
		}
		// Runs after the store is closed, because saveLink opens the store itself. Every copy
		// equal to linkToRemove is dropped, and the rest get new record IDs. The method returns
		// true even if a re-save fails.
		for(int i = 0; i < links.length; i++)
		{
			if(links[i].compareTo(linkToRemove) != 0)
			{
				MyCitiesPage.saveLink(links[i]);
			}
		}
		return true;
	}
	/**
	 * Lets the helper threads report whether the folder is usable, and returns the value it was
	 * given.
	 */
	static boolean setFolderAvailable(MyCitiesPage page, boolean available)
	{
		page.folderAvailable = available;
		return available;
	}
	static StringBuffer getDriveBuffer()
	{
		return MyCitiesPage.driveBuffer;
	}
	static FileConnection getFileConnection()
	{
		return fileConnection;
	}
	/**
	 * Stores the connection in the shared static field and returns it.
	 */
	static FileConnection setFileConnection(FileConnection conn)
	{
		fileConnection = conn;
		return conn;
	}
}
