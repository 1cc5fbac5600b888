/*
 * Keeps string options in an RMS record store, one key and value per record, with a static
 * in-memory cache held in two parallel arrays. setOption writes to the store first and then to the
 * cache; getOption reads the cache and falls back to the store when the cached value is empty. The
 * lookup methods open the store and close it in finally, so each write reopens it before use. All
 * methods share the static store field. The constructor opens or creates the store and then builds
 * the login query string from the saved username and password.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class OptionsStore
{
	
	// Options are stored in RMS as key-value records; a static cache of key-value pairs
	// is kept alongside and read first by the getters.
	
	private static RecordStore store;
	
	/**
	 * Holds "&login=<username>&pass=<hash prefix>"; it changes only when buildLoginData runs, so
	 * it goes stale after the username or password options change until then.
	 */
	public static String loginParams = "";
	
	/**
	 * keys and values are parallel: a key and its value share an index, and appendCache always
	 * replaces both arrays together so their lengths stay equal.
	 */
	private static String[] keys = new String[0];
	private static String[] values = new String[0];
	
	public OptionsStore()
	{

		try
		{
			// Passing true creates the store if it is missing; if opening fails, the error is
			// shown but buildLoginData still runs.
			store = RecordStore.openRecordStore("tdml_browser_options", true);
		}
		catch (RecordStoreException e)
		{
			System.out.println("Exception in Options, error opening RMS store");
			top10mobile.mainCanvas.showError("ERROR in Options manager, error opening RMS store<br> " + e);
		}

		
		
		buildLoginData();

	}
	
	public static void buildLoginData()
	{
		StringBuffer loginBuffer = new StringBuffer();
		String pw;
		loginBuffer.append("&");
		loginBuffer.append("login=");
		loginBuffer.append( OptionsStore.getOption("username_id") );
		loginBuffer.append("&");
		loginBuffer.append("pass=");
		pw = OptionsStore.getOption("password_id");
		// An empty or whitespace-only password leaves "pass=" with nothing after it.
		if ( pw.trim().compareTo("") != 0 )
		{
			Hasher hasher = new Hasher(null);
			hasher.update(pw.getBytes());
			byte[] digest = hasher.digest();
			// Only the first ten hex characters of the digest are sent.
			loginBuffer.append( (Hasher.toHex( digest )).substring(0,10) );
		}
		
		loginParams = loginBuffer.toString();
		System.out.println("New login data built");
	}
	
	/**
	 * Always returns true, even when the write to storage fails; the result of addRecord is not
	 * checked.
	 */
	public static boolean setOption(String option, String value)
	{
		int index = OptionsStore.findRecordId(option);
		// A result of -1 covers both a missing key and a store that could not be opened; either
		// way a new record is added.
		if ( index == -1 )
		{
			OptionsStore.addRecord(option, value); // add to persistent storage
			OptionsStore.appendCache(option, value); // update cache
		}
		else
		{
			if ( !OptionsStore.updateRecord(option, value, index) ) // update value in persistent storage
			{
				System.out.println("In RMS options was NO UPDATED, settings will be saved only for current session");
			}
			// The cache is updated even when persisting failed, so the new value still holds for
			// the current session.
			OptionsStore.updateCache(option, value); // update cache even if the record was not updated
		}

		return true;
	}
	
	public static String getOption(String option)
	{
		String value = OptionsStore.findCachedValue(option);
		// An empty cached value counts as missing, so an option set to "" is read from the store
		// again; a key found nowhere yields "".
		if ( value.compareTo("") == 0 )
		{
			value = OptionsStore.readFromStore(option);
		}
		return value;
	}
	
	private static synchronized String findCachedValue(String option)
	{
		// sequential search for the option within the cache
		String value = "";
		int index = OptionsStore.indexOfKey(option);
		if ( index != -1 )
		{
			value = values[ index ];
		}
		
		return value;
	}
	
	private static synchronized String readFromStore(String option)
	{
		String value = "";
		byte[] recordData = null;
		
		int loco;
		// Looks up the record id first and returns "" at once when the key has no record.
		int index = findRecordId(option);
		if ( index == -1 )
		{
			return value;
		}
		
		try
		{
			store = RecordStore.openRecordStore("tdml_browser_options", false);
		}
		catch (RecordStoreException e)
		{
			System.out.println("Exception in Options openRecordStore method: " + e);
			return value;
		}
		
		try
		{
			for ( loco = 1; loco <= store.getNumRecords(); loco++)
			{
				ByteArrayInputStream bais = null;
				recordData = store.getRecord(index);
				bais = new ByteArrayInputStream(recordData);
				DataInputStream dais = new DataInputStream(bais);
				String currentKeyName = dais.readUTF();
				if (currentKeyName.compareTo(option) == 0)
				{
					// The value is the second UTF string in the record, after the key, matching
					// the layout written by addRecord and updateRecord.
					value = dais.readUTF();
				}
			}
		}
		catch (RecordStoreNotOpenException e)
		{
			System.out.println("Exception in Options getNumRecords RecordStoreNotOpenException method: " + e);
		}
		catch (InvalidRecordIDException e)
		{
			System.out.println("Exception in Options getNumRecords InvalidRecordIDException method: " + e);
		}
		catch (RecordStoreException e)
		{
			System.out.println("Exception in Options getNumRecords RecordStoreException method: " + e);
		}
		catch (IOException e)
		{
			System.out.println("Exception in Options getNumRecords IOException method: " + e);
		}
		finally
		{
			try
			{
				// The store is closed after every lookup, which is why the write methods reopen
				// it.
				store.closeRecordStore();
			}
			catch (RecordStoreNotOpenException e)
			{
				System.out.println("Exception in Options getNumRecords RecordStoreNotOpenException method: " + e);
			}
			catch (RecordStoreException e)
			{
				System.out.println("Exception in Options getNumRecords RecordStoreException method: " + e);
			}
		}
		
		return value;
		
	}
	
	private static synchronized int indexOfKey(String key)
	{
		int loco = 0;
		int retIndex = -1;
		int numKeys = keys.length;
		
		// loop through each cached key
		while (loco < numKeys)
		{
			// Plain linear comparison; the first matching index wins.
			if ( keys[loco].compareTo(key) == 0 )
			{
				retIndex = loco;
				break;
			}
			loco = loco + 1;
		}

		return retIndex;
	}

	public static synchronized int findRecordId(String option)
	{
		int loco;
		byte[] recordData = null;
		
		ByteArrayInputStream bais = null;
		DataInputStream dais = null;
		
		int recordIDToReturn = -1;
		
		try
		{
			store = RecordStore.openRecordStore("tdml_browser_options", false);
		}
		catch (RecordStoreException e)
		{
			System.out.println("Exception in Options openRecordStore method: " + e);
			return recordIDToReturn;
		}
		
		try
		{
			// The loop counter is used directly as the record id, and the key is the first UTF
			// string of each record.
			for ( loco = 1; loco <= store.getNumRecords(); loco++)
			{
				recordData = store.getRecord(loco);
				bais = new ByteArrayInputStream(recordData);
				dais = new DataInputStream(bais);
				String currentKeyName = dais.readUTF();
				if (currentKeyName.compareTo(option) == 0)
				{
					// The first matching record id is returned, or -1 if no record matches or any
					// exception was caught.
					recordIDToReturn = loco;
					break;
				}
			}
		}
		catch (RecordStoreNotOpenException e)
		{
			System.out.println("Exception in Options getNumRecords RecordStoreNotOpenException method: " + e);
		}
		catch (InvalidRecordIDException e)
		{
			System.out.println("Exception in Options getNumRecords InvalidRecordIDException method: " + e);
		}
		catch (RecordStoreException e)
		{
			System.out.println("Exception in Options getNumRecords RecordStoreException method: " + e);
		}
		catch (IOException e)
		{
			System.out.println("Exception in Options getNumRecords IOException method: " + e);
		}
		finally
		{
			try
			{
				store.closeRecordStore();
			}
			catch (RecordStoreNotOpenException e)
			{
				System.out.println("Exception in Options getNumRecords RecordStoreNotOpenException method: " + e);
			}
			catch (RecordStoreException e)
			{
				System.out.println("Exception in Options getNumRecords RecordStoreException method: " + e);
			}
		}

		return recordIDToReturn;
	}
	
	private static synchronized void updateCache(String key, String value)
	{
		int index = OptionsStore.indexOfKey(key);
		if ( index != -1 )
		{
			values[index] = value;
		}
		else
		{
			// A key not yet cached is appended rather than dropped.
			OptionsStore.appendCache(key, value);
		}
	}
	
	private static synchronized boolean updateRecord(String key, String value, int index)
	{
		System.out.println("Updating " + key + " in RMS, set new value: " + value);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try
		{
			// The record layout is the key, then the value, each written by writeUTF as a two-byte
			// length followed by modified UTF-8.
			dos.writeUTF( key );
			dos.writeUTF( value );
			dos.flush(); // Flush the DataOutputStream
			byte[] b = baos.toByteArray();

			try
			{
				// The lookups close the store after reading, so it is opened again for writing.
				store = RecordStore.openRecordStore("tdml_browser_options", true);
				// setRecord overwrites the bytes of the existing record id in place, so the id
				// found earlier stays valid.
				store.setRecord(index, b, 0, b.length);
			}
			catch (RecordStoreException e)
			{
				System.out.println("Exception in Options addNewValueToRMS method: " + e);
				// Returning false makes setOption log that the value will last only for this
				// session.
				return false;
			}
			dos.flush();
			baos.reset(); // This resets the ByteArrayOutputStream buffer
			return true;
		}
		catch (IOException e)
		{
			System.out.println("Exception in Options addNewValueToRMS method: " + e);
			return false;
		}
	}
	
	private static synchronized void appendCache(String key, String value)
	{
		int previousLength = keys.length;
		
		// increase array size by one, with empty cells
		String[] newKeys = new String[previousLength+1];
		// Each append copies every entry into arrays one slot larger.
		String[] newValues = new String[previousLength+1];
		
		int loco = 0;
		while ( loco < previousLength )
		{
			newKeys[loco] = keys[loco];
			newValues[loco] = values[loco];
			loco = loco + 1;
		}
		
		// add key and value to vars
		newKeys[previousLength] = key;
		newValues[previousLength] = value;
		
		// replace old arrays with new arrays
		keys = newKeys;
		values = newValues;
	}
	
	private static synchronized boolean addRecord(String key, String value)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try
		{
			dos.writeUTF( key );
			dos.writeUTF( value );
			dos.flush(); // Flush the DataOutputStream
			byte[] b = baos.toByteArray();
			
			try
			{
				// The lookups close the store after reading, so it is opened again for writing.
				store = RecordStore.openRecordStore("tdml_browser_options", true);
				// RMS assigns the new record id; it is not kept here, so later lookups find the
				// record by scanning.
				store.addRecord(b, 0, b.length);
			}
			catch (RecordStoreException e)
			{
				System.out.println("Exception in Options addNewValueToRMS method: " + e);
				return false;
			}
			dos.flush();
			baos.reset(); // This resets the ByteArrayOutputStream buffer
			return true;
		}
		catch (IOException e)
		{
			System.out.println("Exception in Options addNewValueToRMS method: " + e);
			return false;
		}
	}
	
}
