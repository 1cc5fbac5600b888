/*
 * Acts as a list item holding an optional image, header and description line arrays, and the fonts
 * used to draw them. Its image loader tries the requested path first and falls back to a bundled
 * placeholder if that load throws. It returns false only when neither image loads.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class BrowserScreen extends TextListItem {
   Image image = null;
   String[] headerLines;
   String[] descriptionLines;

   Font titleFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD,
		   Font.SIZE_LARGE ); // 16
     Font boldFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD,
		   Font.SIZE_MEDIUM ); // 0
     Font plainFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN,
		   Font.SIZE_MEDIUM ); // 0
    Font savedFont;

    int savedColor;

    String statusText = "info";
    
    String popupId = "";

      
    // Constructor
     public BrowserScreen( String url, Display display ) {
	super( null );
	setLayout( 31 );
     }
     
     /** Loads the image at the given path, falling back to a placeholder picture. */
     boolean loadImage( String path ) {
  	// Cleared first so that, if both loads fail, no image from an earlier call is left behind.
  	image = null;
  	try {
  	    image = Image.createImage( path );
  	}
  	catch( IOException ex ) {
  	    try {
  		image = Image.createImage( "/png/tbrowser_engine/no_pic.png" );
  	    }
  	    catch( IOException ex1 ) {
  		return false;
  	    }
  	}
  	return true;
     }
     
}
