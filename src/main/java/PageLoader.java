/*
 * Turns a page written in a small XML markup into display items for the browser canvas. The page
 * comes either from a stream given to the constructor or, when the thread runs, from a bundled
 * resource or a UrlLoader chosen by connType. parseDocument drives a kXML pull parser and sends
 * each start tag to a parseX method, which reads the attributes into a new item and hands it to
 * top10mobile.menuManager. Once the document ends, the collected items go to mainCanvas and the
 * screen is redrawn. All text is broken into lines by wrapText against the static screen width w,
 * so setScreenWidth must run before any page is parsed. parseDocument is synchronized on the
 * instance, and the helpers it calls share scratch fields such as attrValue, etype, tag and the
 * wrap buffers.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Runs as a thread only when built with the URL constructor. The stream constructor parses at once
 * and marks the work done, so a later start() returns immediately.
 */
final public class PageLoader extends Thread {
    
    /**
     * Static, so every instance shares the last URL set by a constructor; run() loads whatever
     * value it holds at that moment.
     */
    private static String pageUrl;
    /**
     * Scratch slot reused by every attribute read. Each helper overwrites it, so its value means
     * something only right after the read that set it.
     */
    private String attrValue;
    /**
     * Holds the value attribute of the element being parsed by parseText, parseSubmit or
     * parseTextarea. It is read first and used after the other attributes.
     */
    private String boxValue;
    private String checkStr;
    /**
     * Stored option string fetched for a textarea when connType is 4.
     */
    private String obtained;
    private int index;
    private boolean realTypeChecked=false;
    /**
     * Stays -1 until setScreenWidth computes it; parseTextarea then falls back to 8 pixels.
     */
    private static int sidePadding=-1;
    /**
     * 1 and 4 load bundled resources and 2 loads through UrlLoader. Type 4 also replaces checkbox
     * and textarea values with stored options.
     */
    private int connType=1; // default type of input

    /**
     * Namespace passed to every getAttributeValue call; it is reset here and then taken from the
     * parser once input is bound.
     */
    private String nsp="";
    private static final char[] bsPattern={'<','b','r','>'};	// br tag pattern for search in lines
    /**
     * kBuf holds the whole text being wrapped, lockBuf the line being built and vColl the finished
     * lines. wrapText clears all three at the start of each call, so calls on one instance must
     * not overlap.
     */
    private StringBuffer kBuf=new StringBuffer();
    private StringBuffer lockBuf=new StringBuffer();
    private Vector vColl =new Vector();
    
    /**
     * Screen width from which every item width and wrap width is derived; static, and 0 until
     * setScreenWidth runs.
     */
    private static int w;
    /**
     * Lines of a stored textarea value, with lastK as the index of its last line; used by the
     * hyphen trimming in parseTextarea.
     */
    private String kTxt[] = null;
    private int lastK;
    /**
     * Set by the stream constructor once parsing has finished or failed, so run() skips loading.
     */
    private boolean done=false;
    /**
     * True while the loaded URL is the bundled error page; parseText then gives the back link and
     * message items fixed content.
     */
    private boolean errorPage=false;
	/**
	 * Static flag read by the stream constructor; each such constructor sets it from its argument
	 * and resets it to true afterwards.
	 */
	private static boolean zipped=true;
	/**
	 * Stream that loadPage opens for a bundled page.
	 */
	private InputStream is;

    private KXmlParser parser;
    /**
     * etype and tag hold the current parser event and element name. parseDocument, parseList and
     * parseHmenu advance the same parser and write these fields, so after a nested parser returns,
     * etype is the END_TAG or END_DOCUMENT that stopped it.
     */
    private int etype, counter;
    private String tag;
    /**
     * Child items collected by parseHmenu. parseList also makes a new one, but adds its children
     * to the container instead.
     */
    private Vector al = null;
    /**
     * Set by parseText when italic is on, so the measured label width gains the width of one M.
     */
    private boolean italic = false;
    
    private MenuItem menuItemObj;
    /**
     * Bundled image loaded by parseImage before any scaling.
     */
    private Image relImage;
    /**
     * Scratch results of the percent height and width conversions; each is meaningful only inside
     * the method that set it.
     */
    private int breakHeight;
    private int sH;
    private int scale;
    private int percent;
    private int width;
    private int sWidth;
    private int labelWidth;

    /**
     * Parses synchronously on the calling thread. Only building the GZIPInputStream can throw
     * IOException here: parseDocument reports its own failures through showError and returns
     * false. done is set either way.
     */
    public PageLoader(InputStream is0, String layer, boolean zipped1) {
    	zipped=zipped1;
        pageUrl = "";
        nsp="";
        try {
            if(zipped){
            	parseDocument(new GZIPInputStream(is0), layer);
            }else{
            	parseDocument(is0, layer);
            }
            
        } catch (IOException ex) {
            top10mobile.mainCanvas.showError("Error parsing page:<br> " + ex);
        }
        done=true;
        // zipped is static, so this reset is seen by every instance.
        zipped=true;
    }

    /**
     * Only records what to load; the work happens in run() after start(). type selects the branch
     * taken in loadByType.
     */
    public PageLoader(String url, int type) {
        pageUrl = "";
        nsp="";
        connType=type;
        pageUrl = url;
    }

    /**
     * Must run before parsing, because w feeds every width below. sidePadding becomes whatever
     * BrowserCanvas.percentOfScreen(true, 10) returns.
     */
    public static void setScreenWidth(int width) {
        w = width;
        sidePadding= BrowserCanvas.percentOfScreen(true, 10);
    }

    /**
     * Builds a placeholder item from the header, value, img and id attributes. header is wrapped
     * in the bold font and value in the plain font, both to the screen width less three left
     * margins.
     */
    private MenuItem parseLoading(KXmlParser xmlhandler) throws XmlPullParserException, IOException {
        EmptyItem loadingItem = new EmptyItem(null);
        attrValue=xmlhandler.getAttributeValue(nsp, "header");
        if(attrValue!=null){
            String[] wrapText = wrapText(attrValue, 0, loadingItem.boldFont, w-BrowserCanvas.marginLeft*3);
            loadingItem.headerLines = wrapText;
        }
        attrValue=xmlhandler.getAttributeValue(nsp, "value");
        if(attrValue!=null){
            String[] wrapText2 = wrapText(attrValue, 0, loadingItem.plainFont, w-BrowserCanvas.marginLeft*3);
            loadingItem.valueLines = wrapText2;
        }
        attrValue = xmlhandler.getAttributeValue(nsp, "img");
        if(attrValue != null)
        	loadingItem.loadImage(attrValue);
        
        attrValue = xmlhandler.getAttributeValue(nsp, "id");
        if (attrValue != null) {
            try {
                loadingItem.itemId = attrValue;
            } catch (Exception nfe) {
                System.out.println("setId(int i) receive incorrect value: " + attrValue);
            }
        }
        return loadingItem;
    }
    
    /**
     * Creates a vertical spacer and always sets layout 1. height is given in pixels or, with a
     * trailing %, as a share of the screen height; without height the HorizontalLine keeps its
     * default.
     */
    private MenuItem parseBreak(KXmlParser xmlhandler) throws XmlPullParserException, IOException {
        HorizontalLine breakItem = new HorizontalLine(null);
        attrValue = xmlhandler.getAttributeValue(nsp, "height");
        if(attrValue!=null){
        	 
            breakHeight=0;
            if(attrValue.endsWith("%")){
            attrValue=attrValue.substring(0,attrValue.length()-1);
           int one=1000;
           int oneHundred=100;
           breakHeight=Integer.parseInt(attrValue)*one;
           sH=BrowserCanvas.screenHeight*one;
          // Works in thousandths and subtracts one pixel. 50% on a 320-pixel screen gives 50000
          // and 320000, then 3200 * 50000 / 1000000 = 160, minus 1 = 159.
          breakHeight=(sH/oneHundred)*breakHeight/(one*one)-1;
            }
            else{
        	 // A value that is not an integer throws NumberFormatException. parseDocument catches
        	 // it as an unknown error and abandons the page.
        	 breakHeight=Integer.parseInt(attrValue);
        	 }
        	breakItem.setHeight(breakHeight);
        }
        breakItem.setLayout(1);

        return breakItem;

    }

    /**
     * Builds a horizontally scrolling strip and sizes its height with percentOfScreen(true, 40),
     * 35 or 30 for screens under 200, under 270 or wider; a 240-pixel screen picks 35. Events are
     * read until the closing hmenu or the end of the document, and each hm_dta start tag becomes a
     * PictureItem.
     */
    private MenuItem parseHmenu(KXmlParser xmlhandler) throws XmlPullParserException, IOException {
        al = new Vector();
        ScrollMenuItem hItem = new ScrollMenuItem(null);
        
        hItem.resetLayout(90);
        System.out.println("!!!!!!!40000000000000\t"+BrowserCanvas.screenWidth);

        if(BrowserCanvas.screenWidth<200) {
            hItem.setSize(BrowserCanvas.screenWidth, BrowserCanvas.percentOfScreen(true, 40));
        } else if(BrowserCanvas.screenWidth<270) {
            hItem.setSize(BrowserCanvas.screenWidth, BrowserCanvas.percentOfScreen(true, 35));
        } else {
            hItem.setSize(BrowserCanvas.screenWidth, BrowserCanvas.percentOfScreen(true, 30));
        }
        // getting param list-type
        attrValue = xmlhandler.getAttributeValue(nsp, "type");
        // etype starts at 0, not START_TAG, so the first pass ignores the hmenu tag itself and
        // only moves on to its first child.
        etype = 0;
        counter = 0;
        tag = xmlhandler.getName();
        try {

            do {
                if (etype == XmlPullParser.START_TAG) {

                    if (tag.compareTo("hm_dta") == 0) {

                        al.addElement(parsePictureIt(xmlhandler));
                        counter++;
                        PictureItem bim = (PictureItem) al.lastElement();
                        // Only the first five pictures can raise the canvas loading flag, and only
                        // when their source is exactly http.
                        if (bim.source.compareTo("http") == 0 && counter <= 5) {
                            top10mobile.mainCanvas.loading = true;
                        }
                    }
                }
                etype = xmlhandler.next();
                tag = xmlhandler.getName();
                if ((etype == XmlPullParser.END_TAG && tag.compareTo("hmenu") == 0) || etype == XmlPullParser.END_DOCUMENT) {
                    break;
                }

            } while (true);

        } catch (XmlPullParserException le) {
        } catch (IOException ioe) {
        }
        // Parser errors inside the strip are swallowed, so a cut-off hmenu still yields the
        // pictures read so far. setItems runs before loadVisibleImages, so images are loaded for
        // the final item list.
        hItem.setItems(al);
        hItem.loadVisibleImages();
        return hItem;
    }

    /**
     * Reads one hm_dta element. scale accepts an optional % sign. A picture with text becomes
     * visible and is one line taller than its wrapped text: two lines of a 15-pixel font give 45.
     */
    private PictureItem parsePictureIt(KXmlParser xmlhandler) throws XmlPullParserException, IOException {
        PictureItem picture = new PictureItem(null);
        attrValue = xmlhandler.getAttributeValue(nsp, "img_type");
        if (attrValue != null) {
            picture.setSource(attrValue);
        }
        attrValue = xmlhandler.getAttributeValue(nsp, "needPass");
        if (attrValue != null && attrValue.compareTo("yes") == 0) {
            picture.needPass = true;
            System.out.println("!!!!!!!*****IN HMENU FOUND NEEDUTHORIZE ELEMENT******\t\t");
        }
        attrValue = xmlhandler.getAttributeValue(nsp, "scale");
        if (attrValue != null) {
            if (attrValue.endsWith("%")) {
                attrValue = attrValue.substring(0, attrValue.length() - 1);
            }
            picture.scale = Integer.parseInt(attrValue);
            System.out.println("Setting scale to: " + attrValue);
        }
        attrValue = xmlhandler.getAttributeValue(nsp, "href");
        if (attrValue != null) {
            picture.url = attrValue;
        }
        attrValue = xmlhandler.getAttributeValue(nsp, "href_type");
        if (attrValue != null) {
            picture.protocol = attrValue;
        }
        attrValue = xmlhandler.getAttributeValue(nsp, "img_src");
        if (attrValue != null) {
            picture.setImagePath(attrValue);
        }
        // Set before wrapping, because the text is wrapped to picture.width, which is the full
        // screen width.
        picture.width = w;
        attrValue = xmlhandler.getAttributeValue(nsp, "text");
        if (attrValue != null) {
            String[] lines = wrapText(attrValue, 0, picture.font, picture.width);
            picture.lines = lines;
            picture.visible = true;
            picture.height = lines.length * picture.fontHeight + picture.fontHeight;
        }
        return picture;
    }

    /**
     * Groups the text, br, submit, img and loading children into an ItemContainer with layout 70.
     * Reading stops at the closing list tag or the end of the document, and other child tags are
     * skipped.
     */
    private MenuItem parseList(KXmlParser xmlhandler) throws XmlPullParserException, IOException {
        al = new Vector();
        ItemContainer xItem = new ItemContainer(null);
        xItem.layout = 70;

        attrValue = xmlhandler.getAttributeValue(nsp, "id");
        if(attrValue!=null){
            try {
                xItem.itemId = attrValue;
            } catch (Exception nfe) {
                System.out.println("setId(int i) receive incorrect value: " + attrValue);
            }
        }

        etype = 0;
        tag = xmlhandler.getName();
        try {
            // One event is read before the loop starts, so the first child is handled in it.
            etype = xmlhandler.next();
            tag = xmlhandler.getName();
            do {
                if (etype == XmlPullParser.START_TAG) {
                    if (tag.compareTo("text") == 0) {

                        xItem.addElement(parseText(xmlhandler));
                    } 
                    if (tag.compareTo("br") == 0) {

                        xItem.addElement(parseBreak(xmlhandler));
                    } 
                    if (tag.compareTo("submit") == 0) {

                        menuItemObj = parseSubmit(xmlhandler);
                        // Buttons inside a list are narrowed by a tenth of their width, so a
                        // 180-pixel button becomes 162.
                        menuItemObj.setSize(
                        menuItemObj.getWidth() -
                        menuItemObj.getWidth() / 10,
                        menuItemObj.getHeight());
                        
                        xItem.addElement(menuItemObj);
                    } 
                    if (tag.compareTo("img") == 0) {
                        // An img with haveHrLine adds its break straight to menuManager, not to
                        // this container.
                        xItem.addElement(parseImage(xmlhandler));
                    } 
                    if (tag.compareTo("loading") == 0) {
                       xItem.addElement(parseLoading(xmlhandler));
                    } 
                }
                etype = xmlhandler.next();
                tag = xmlhandler.getName();
                if ((etype == XmlPullParser.END_TAG && tag.compareTo("list") == 0) || etype == XmlPullParser.END_DOCUMENT) {
                    break;
                }

            } while (true);

        } catch (XmlPullParserException le) {
        } catch (IOException ioe) {
        }
        // layoutElements runs after every child has been added, also when a parser error cut the
        // list short.
        xItem.layoutElements();
        return xItem;
    }

    /**
     * Collects f_name and the numbered attributes param_1, param_2 and so on up to the first gap,
     * then passes the name and values to mainCanvas.handleServerReply. The name stays empty
     * without f_name. Each param_N_type defaults to s.
     */
    private boolean parseCallback(KXmlParser xmlhandler) throws XmlPullParserException, IOException {
        System.out.println("!!!!!!!*****PARSING <CALLBACK_FUNC> element******\t\t");
        
        String function_name = "";
        Vector parameters = new Vector();
        Vector params_type = new Vector();

        attrValue = xmlhandler.getAttributeValue(nsp, "f_name");
        if (attrValue != null) {
            function_name = attrValue;
        }


        // With param_1 and param_3 present but no param_2, only param_1 is passed. The bound is
        // checked after a value is added, so at most 257 parameters are read.
        for (int i_p = 1;; i_p++) {
            attrValue = xmlhandler.getAttributeValue(nsp, "param_" + i_p);
            if (attrValue == null) {
                break;
            }
            parameters.addElement(attrValue);
            attrValue = xmlhandler.getAttributeValue(nsp, "param_" + i_p + "_type");
            if (attrValue == null) {
                params_type.addElement("s");
            } else {
                params_type.addElement(attrValue);
            }
            if (i_p > 256) {
                break;
            }

        }
       String[] p = ImageUtil.toStringArray(parameters);
       ImageUtil.toStringArray(params_type);
       top10mobile.mainCanvas.handleServerReply(function_name, p);
        return true;
    }

    /**
     * The initial state comes from the checked attribute, where yes means on. With connType 4, the
     * option stored under the item id decides instead: yes or no force the state, and any other
     * value keeps the attribute's.
     */
    private MenuItem parseCheckbox(KXmlParser xmlhandler) throws XmlPullParserException, IOException {
        CheckBoxItem chBox = new CheckBoxItem(null);
        attrValue=xmlhandler.getAttributeValue(nsp, "id");

        if(attrValue!=null){
            try {
                chBox.itemId = attrValue;
            } catch (Exception nfe) {
                System.out.println("setId(int i) receive incorrect value: " + attrValue);
            }
        }

        attrValue=xmlhandler.getAttributeValue(nsp, "submit_id");
        if(attrValue!=null){
            chBox.actionId = attrValue;
        }

        attrValue = xmlhandler.getAttributeValue(nsp, "checked");
        if (attrValue != null) {
            if (attrValue.compareTo("yes") == 0) {
                chBox.checked = true;
            }
        }

        if(connType==4){                                        // Check type of parsing
            checkStr = OptionsStore.getOption( chBox.getItemId());
            if(checkStr.compareTo("yes")==0){
                chBox.checked = true;
            }
            if(checkStr.compareTo("no")==0){
                chBox.checked = false;
            }
        }
        return chBox;
    }
    /**
     * Only scale and stored are read unconditionally; every other attribute, including type, href,
     * align and width, is read only when src is present. A non-http source loads the image from
     * the application's resources at once. An http source only records preferred percentages.
     */
    private MenuItem parseImage(KXmlParser xmlhandler)
            throws XmlPullParserException, IOException {
        BorderedImageItem imageItem = new BorderedImageItem(null);
        attrValue = xmlhandler.getAttributeValue(nsp, "scale");
        if (attrValue != null) {
            scale=0;
        	if(attrValue.endsWith("%")){
        		 attrValue=attrValue.substring(0,attrValue.length()-1);
        	 }
            // Accepts 50 or 50%; the number is stored as given.
            scale = Integer.parseInt(attrValue);
            
            imageItem.scale = scale;
            
        }
        
         attrValue = xmlhandler.getAttributeValue(nsp, "stored");
        if (attrValue != null) {
     	   imageItem.imageSource = attrValue;
     	   
        }
        
        attrValue = xmlhandler.getAttributeValue(nsp, "src");
        if (attrValue != null) {
      	   imageItem.imagePath = attrValue;
            // imageSource keeps the BorderedImageItem default unless stored set it, and only the
            // exact string http takes the remote branch.
            if (imageItem.imageSource.compareTo("http")!=0) {
                try{                 
                	relImage = Image.createImage(attrValue);
                	if(imageItem.scale!=-1){
                		 // A bundled image is scaled only when a scale attribute set a value other
                		 // than -1 and the image is wider than the screen.
                		 if (relImage.getWidth() > BrowserCanvas.screenWidth) {
                            
                            try{
                                // Keeps the aspect ratio at screen width: a 480x320 image on a
                                // 240-pixel screen becomes 240x160, since 320 * 240 / 480 = 160.
                                imageItem.setImage(ImageUtil.scaleImage(relImage, BrowserCanvas.screenWidth, relImage.getHeight() * BrowserCanvas.screenWidth / relImage.getWidth()));
                            } catch(Exception ex) {
                                // retry the height computation with long arithmetic
                                LongDecimal srcWidth = new LongDecimal(BrowserCanvas.screenWidth);
                                LongDecimal srcHeight = new LongDecimal(relImage.getHeight());

                                // This fallback recomputes height times (screenWidth / width) with
                                // LongDecimal when the int path throws.
                                srcWidth = srcWidth.divide(relImage.getWidth());

                                srcWidth = srcHeight.multiply(srcWidth);
                                imageItem.setImage(ImageUtil.scaleImage(relImage, BrowserCanvas.screenWidth, (int) srcWidth.toLong()));
                            }
                         } else {
                            imageItem.setImage(relImage);
                         }                
                	 } else    {
                		 imageItem.setImage(relImage);
                	 
                     }
                }catch(IOException e){
                        // A missing or unreadable resource is only logged, and the item is
                        // returned without an image.
                        System.out.println("Error loading or scalling IMAGE " + attrValue);
                }
            } else {


                percent=0;

                 // The % sign is optional. The numbers become prefWidth and prefHeight, and
                 // nothing is scaled in this method.
                 attrValue = xmlhandler.getAttributeValue(nsp, "reqScalePercentW");
                if (attrValue != null) {
                	if(attrValue.endsWith("%")){
                        attrValue=attrValue.substring(0,attrValue.length()-1);
                	}
                    
                    percent = Integer.parseInt(attrValue);
                    imageItem.prefWidth = percent;
                }

 
                attrValue = xmlhandler.getAttributeValue(nsp, "reqScalePercentH");
                if (attrValue != null) {
                	if(attrValue.endsWith("%")){
                        attrValue=attrValue.substring(0,attrValue.length()-1);
                	 }
                    
                    percent = Integer.parseInt(attrValue);
                    
                    imageItem.prefHeight = percent;
                   
                }

            }

            attrValue = xmlhandler.getAttributeValue(nsp, "type");
            if (attrValue != null) {

                // url and phone share layout 11; an unrecognized type keeps the default layout.
                if (attrValue.compareTo("url") == 0) {
                    imageItem.layout = 11;
                } else if (attrValue.compareTo("phone") == 0) {
                    imageItem.layout = 11;
                } else if (attrValue.compareTo("popup") == 0) {

                    imageItem.layout = 13;
                } else if (attrValue.compareTo("anchor") == 0) {

                    imageItem.layout = 14;

                } else if (attrValue.compareTo("page") == 0) {
                    imageItem.layout = 16;
                }
                if (attrValue.compareTo("urlpage") == 0) {
                    imageItem.layout = 17;
                }
            }

            attrValue = xmlhandler.getAttributeValue(nsp, "bgcolor");
            if (attrValue != null) {
              // Hex with an optional 0x prefix, so 0xFF0000 and FF0000 both give 16711680.
              if (attrValue.startsWith("0x")) {
                    attrValue = attrValue.substring(2);
                }
                imageItem.setBgColor(Integer.parseInt(attrValue, 16));
            }            
            attrValue = xmlhandler.getAttributeValue(nsp, "href");
            if (attrValue != null) {
                imageItem.caption = attrValue;
            }

            attrValue = xmlhandler.getAttributeValue(nsp, "sel");
            if (attrValue != null) {
                // Only sel=no, in any letter case, disables the item.
                if (attrValue.toLowerCase().compareTo("no") == 0) {
                    imageItem.enabled = false;
                }
            }
            
            attrValue = xmlhandler.getAttributeValue(nsp, "border");
            if (attrValue != null) {
            	 // Only the literal 0 reaches setBorder, so this attribute can turn the border off
            	 // but cannot set another width.
            	 if (attrValue.toLowerCase().compareTo("0") == 0) {
                imageItem.setBorder(Integer.parseInt(attrValue));
            	 }
            }
            
            attrValue = xmlhandler.getAttributeValue(nsp, "needPass");
            if (attrValue != null) {
                if (attrValue.compareTo("yes") == 0) {
                    imageItem.needPass = true;
                }
            }

            attrValue = xmlhandler.getAttributeValue(nsp, "haveHrLine");
            if (attrValue != null) {
                if (attrValue.compareTo("yes") == 0) {
                    imageItem.drawBorder = true;
                    System.out.println("ADD BREAK");
                    // The break reads this img element's height attribute. At top level it lands
                    // in the menu before the image, which the caller adds after this method
                    // returns.
                    top10mobile.menuManager.add(parseBreak(xmlhandler));
                    
                }
            }
            attrValue = xmlhandler.getAttributeValue(nsp, "hrLineColor");
            if (attrValue != null) {
                if (attrValue.startsWith("0x")) {
                    attrValue = attrValue.substring(2);
                }
                imageItem.borderColor = Integer.parseInt(attrValue, 16);
            }
            
            attrValue = xmlhandler.getAttributeValue(nsp, "id");
            if (attrValue != null) {

                imageItem.setItemId(attrValue);

            }
            
 
            attrValue = xmlhandler.getAttributeValue(nsp, "align");
            if (attrValue != null) {
                if (attrValue.compareTo("center") == 0) {
                   // center and right map to 1002 and 1003; any other value keeps the default.
                   imageItem.align = 1002;
                } else if (attrValue.compareTo("right") == 0) {
                    imageItem.align = 1003;

                }
            }
            attrValue = xmlhandler.getAttributeValue(nsp, "width");
            if (attrValue != null) {
                width=0;
                 
                if (attrValue.endsWith("%")) {
                    attrValue=attrValue.substring(0,attrValue.length()-1);
                
                   int one=1000;
                   int oneHundred=100;
                   width=Integer.parseInt(attrValue)*one;
                   sWidth=w*one;
                   // Same conversion as in parseBreak, but against w: 50% of a 240-pixel screen
                   // gives 2400 * 50000 / 1000000 = 120, minus 1 = 119.
                   width=(sWidth/oneHundred)*width/(one*one)-1;
                } else{
               	 width=Integer.parseInt(attrValue);
               	 }
               	 imageItem.setWidth( width);

            }

        }
        return imageItem;
    }

    /**
     * Creates a text field narrower than the screen by sidePadding and fills it from its value
     * attribute; type=date sets mode 51. With connType 4, the stored option for the item's id
     * replaces those lines.
     */
    private DateCardItem parseTextarea(KXmlParser xmlhandler) throws XmlPullParserException, IOException {
        boxValue = xmlhandler.getAttributeValue(nsp, "value");
        DateCardItem xTextarea = new DateCardItem(null);

        // set XTextarea width!
        if(sidePadding==-1){
            sidePadding=8;
        }

        xTextarea.setWidth(w-sidePadding);
        attrValue = xmlhandler.getAttributeValue(nsp, "id");

        if(attrValue!=null){
            try {
                xTextarea.itemId = attrValue;
            } catch (Exception nfe) {
                System.out.println("setId(int i) receive incorrect value: " + attrValue);
            }
        }
        
        attrValue=xmlhandler.getAttributeValue(nsp, "submit_id");
        if(attrValue!=null){
            xTextarea.actionId = attrValue;
        }

        attrValue=xmlhandler.getAttributeValue(nsp, "type");
        if(attrValue!=null && attrValue.compareTo("date")==0){
            xTextarea.mode = 51;
        }
        if(boxValue!=null){
                    // With the fallback padding of 8 on a 240-pixel screen, the field is 232 wide
                    // and the wrap width 224, and wrapText leaves 224 - 8 - 8 = 208 pixels for the
                    // first line.
                    xTextarea.setValues(wrapText(boxValue, sidePadding, xTextarea.font, xTextarea.width - sidePadding));
        }
         if(connType==4){                                        // Check type of parsing
            // The option is wrapped the same way as the attribute value and replaces the lines it
            // produced.
            obtained=OptionsStore.getOption(xTextarea.getItemId());
             kTxt = wrapText(obtained, sidePadding, xTextarea.font, xTextarea.width - sidePadding);
             lastK=kTxt.length-1;

             // drop trailing hyphens from every line but the last
             for (index = 0; index < lastK; index++) {
                         // The last line keeps its hyphen; for a one-line value lastK is 0 and
                         // nothing is trimmed.
                         if(kTxt[index].charAt(kTxt[index].length()-1)=='-'){
               kTxt[index]=kTxt[index].substring(0, kTxt[index].length()-1);
                         }
             }
             xTextarea.setValues(kTxt);
                System.out.println("Textarea loaded from RMS: "+xTextarea.getItemId()+" Value is: "+obtained);
        }
        return xTextarea;
    }

    /**
     * Creates a button three quarters of the screen wide: 120 + 60 = 180 on a 240-pixel screen.
     * href and then action are copied into text, so action wins when both are present. The label
     * is wrapped with an 8-pixel indent, and the height is its lines plus 6 pixels: two lines of
     * 14 give 34.
     */
    private ButtonItem parseSubmit(KXmlParser xmlhandler) throws XmlPullParserException, IOException {
        boxValue = xmlhandler.getAttributeValue(nsp, "value");
        ButtonItem buttonItem = new ButtonItem(null);
        buttonItem.setWidth(w / 2+w/4);

        attrValue = xmlhandler.getAttributeValue(nsp, "id");

        if(attrValue!=null){
            try {
                buttonItem.itemId = attrValue;
            } catch (Exception nfe) {
                System.out.println("setId(int i) receive incorrect value: " + attrValue);
            }
        }
        attrValue=xmlhandler.getAttributeValue(nsp, "href");

        if (attrValue != null) {
           
            buttonItem.text = attrValue;

        }

        attrValue=xmlhandler.getAttributeValue(nsp, "action");
        if (attrValue != null) {
            
           
            buttonItem.text = attrValue;

        }
        
        attrValue=xmlhandler.getAttributeValue(nsp, "loading_id");
        if (attrValue != null) {
           
            buttonItem.loadingId = attrValue;

        }

        attrValue=xmlhandler.getAttributeValue(nsp, "type");
        if (attrValue != null) {
            
            buttonItem.hint = attrValue;
        }

        if (boxValue != null) {
            String[] lines = wrapText(boxValue, 8, buttonItem.f, buttonItem.width - 8);
                buttonItem.lines = lines;
           buttonItem.visible = true;
           buttonItem.height = lines.length* buttonItem.lineHeight+6;
        }
        return buttonItem;
    }

    /**
     * Builds a text or link item. Styles apply in the order bold, italic, underline, and each call
     * passes only its own flag to setStyle. type picks the link layout, while href, params,
     * needPass and loading_id carry the link data. Lines are wrapped to the final width, except on
     * the error page, where two ids get fixed content.
     */
    private TextListItem parseText(KXmlParser xmlhandler)
            throws XmlPullParserException, IOException {
         // italic is a field, so it is reset here or an earlier italic item would widen this one.
         italic=false;

        
        boxValue = xmlhandler.getAttributeValue(nsp, "value");
        TextListItem textItem = new TextListItem(null);
        

        // sel=no hides the item, whereas in parseImage it only disables it.
        attrValue = xmlhandler.getAttributeValue(nsp, "sel");
        if (attrValue != null) {
            if (attrValue.compareTo("no") == 0) {
               textItem.visible = false;
            } 
        } 

        attrValue=xmlhandler.getAttributeValue(nsp, "bgcolor");
        if (attrValue != null) {
            if (attrValue.startsWith("0x")) {
                attrValue = attrValue.substring(2);
            }            
            textItem.setBgColor(Integer.parseInt(attrValue, 16));

        }
        attrValue = xmlhandler.getAttributeValue(nsp, "color");
        if (attrValue != null) {
            if (attrValue.startsWith("0x")) {
                attrValue = attrValue.substring(2);
            }
              textItem.setTextColor(Integer.parseInt(attrValue, 16));

        }
        attrValue = xmlhandler.getAttributeValue(nsp, "bold");
        if (attrValue != null) {
            if (attrValue.compareTo("yes") == 0) {
                textItem.setStyle(true,false,false);
                 
            }
        }
        attrValue = xmlhandler.getAttributeValue(nsp, "italic");
        if (attrValue != null) {
            if (attrValue.compareTo("yes") == 0) {
                textItem.setStyle(false,true,false);
                
                italic=true;
            }
        }
        attrValue = xmlhandler.getAttributeValue(nsp, "underline");
        if (attrValue != null) {
            if (attrValue.compareTo("yes") == 0) {
                textItem.setStyle(false,false,true);
            }
        }
        attrValue = xmlhandler.getAttributeValue(nsp, "size");
        if (attrValue != null) {
                if (attrValue.compareTo("small") == 0) {
                     (textItem).setFontSize(Font.SIZE_SMALL);
                } else if (attrValue.compareTo("medium") == 0) {
                    (textItem).setFontSize(Font.SIZE_MEDIUM);
                } else if (attrValue.compareTo("large") == 0) {
                    (textItem).setFontSize(Font.SIZE_LARGE);                    
                }
        }

        // Each link kind maps to a layout number. url and phone share 21, and unknown types keep
        // the default.
        attrValue = xmlhandler.getAttributeValue(nsp, "type");
        if (attrValue != null) {
                if (attrValue.compareTo("url") == 0) {
                    (textItem).setLayout(21);
                } else if (attrValue.compareTo("phone") == 0) {
                    (textItem).setLayout(21);
                } else if (attrValue.compareTo("popup") == 0) {
                    (textItem).setLayout(30);
                } else if (attrValue.compareTo("anchor") == 0) {
                    (textItem).setLayout(24);
                } else if (attrValue.compareTo("page") == 0) {
                    (textItem).setLayout(25);
                } else if (attrValue.compareTo("urlpage") == 0) {
                    (textItem).setLayout(28);
                } else if (attrValue.compareTo("list_link") == 0) {
                    (textItem).setLayout(26);
                } else if (attrValue.compareTo("system") == 0) {
                    (textItem).setLayout(27);
                }
        }

        attrValue = xmlhandler.getAttributeValue(nsp, "href");
            if (attrValue != null) {
                   (textItem).text = attrValue;
             }
            
            attrValue = xmlhandler.getAttributeValue(nsp, "params");
            if (attrValue != null) {
                 (textItem).params = attrValue;
            }
             attrValue = xmlhandler.getAttributeValue(nsp, "needPass");
            if (attrValue != null) {
                if (attrValue.compareTo("yes") == 0) {
                    (textItem).needPass = true;
                }
            }

        attrValue = xmlhandler.getAttributeValue(nsp, "width");
        if (attrValue != null) {
            width=0;

            if (attrValue.endsWith("%")) {
            	attrValue=attrValue.substring(0,attrValue.length()-1);
           int one=1000;
           int oneHundred=100;
           width=Integer.parseInt(attrValue)*one;
           sWidth=w*one;
           width=(sWidth/oneHundred)*width/(one*one)-1;
            } else{
           	 width=Integer.parseInt(attrValue);
           	 }
                (textItem).setWidth( width);

        } else {
            // Without width the item fits its value: the text width plus 8, plus one M when
            // italic, capped at w. A 100-pixel value with a 10-pixel M in italic gives 118 on a
            // 240-pixel screen, while a 300-pixel value is cut to 240.
            if (boxValue != null) {
                labelWidth = textItem.f.stringWidth(boxValue)+8;
                if(italic)
                labelWidth+=textItem.f.stringWidth("M");
                if(labelWidth <w){
                 (textItem).setWidth(labelWidth);}
                else{
                 (textItem).setWidth(w);}
                
            } else {
                 (textItem).setWidth(w);
            }
        }

            attrValue = xmlhandler.getAttributeValue(nsp, "align");
            if (attrValue != null) {

                if (attrValue.compareTo("center") == 0) {
                   (textItem).align = 1002;
                } else if (attrValue.compareTo("right") == 0) {
                    (textItem).align = 1003;
                }
            }

            // Sets alignment to 1005 or 1006, a field separate from the 1002 or 1003 that align
            // stores.
            attrValue = xmlhandler.getAttributeValue(nsp, "inalign");
            if (attrValue != null) {

                if (attrValue.compareTo("center") == 0) {
                   (textItem).alignment = 1005;
                } else if (attrValue.compareTo("right") == 0) {
                    (textItem).alignment = 1006;
                }
            }

            attrValue = xmlhandler.getAttributeValue(nsp, "id");
            if (attrValue != null) {
               (textItem).setItemId( attrValue);
            }            

            attrValue = xmlhandler.getAttributeValue(nsp, "loading_id");
            if (attrValue != null) {
               (textItem).loadingId = attrValue;
            }
        
        
        // On the error page, the item with id error_page_back_id becomes a small underlined <<Back
        // link with layout 28 to mainCanvas.startPage. error_mes_id shows mainCanvas.errorMessage
        // at full width, and other items wrap their value as usual.
        if(this.errorPage){
            if(textItem.itemId.compareTo("error_page_back_id")==0){
            	   textItem.setWidth(w);
                   textItem.setLines(new String[]{"<<Back"});
                    textItem.setFontSize(Font.SIZE_SMALL);
                    textItem.setStyle(false, false, true);
                    // The final width is the width of the label in textItem.f plus 8.
                    textItem.setWidth(8+textItem.f.stringWidth("<<Back"));
                    textItem.setLayout(28);
                    textItem.text = top10mobile.mainCanvas.startPage;
            }else{
            	if(textItem.itemId.compareTo("error_mes_id")==0){
            		 textItem.setWidth(w);
            		 textItem.setLines(wrapText(top10mobile.mainCanvas.errorMessage, 0, textItem.f, textItem.width));
            		 
            	}else{
		            if(boxValue!=null){
		                textItem.setLines(wrapText(boxValue, 0, textItem.f, textItem.width));
		           }
            	}
            }
        }else
        if(boxValue!=null){
            textItem.setLines(wrapText(boxValue, 0, textItem.f, textItem.width));
       }

        return textItem;
    }

    /**
     * Builds a popup screen from header, descr, id and value, each wrapped at full screen width.
     * The caller stores it in displayItems instead of calling add.
     */
    private BrowserScreen parsePopup(KXmlParser xmlhandler) throws XmlPullParserException, IOException {
        BrowserScreen popup = new BrowserScreen(null, null);
        attrValue = xmlhandler.getAttributeValue(nsp, "header");
        if (attrValue != null) {
            popup.headerLines = wrapText(attrValue, 0, popup.titleFont, w);
        }
        attrValue = xmlhandler.getAttributeValue(nsp, "descr");
        if (attrValue != null) {
            popup.descriptionLines = wrapText(attrValue, 0, popup.boldFont, w);
        }
        attrValue = xmlhandler.getAttributeValue(nsp, "id");
        if (attrValue != null) {
            popup.popupId = attrValue;
        }
        attrValue = xmlhandler.getAttributeValue(nsp, "value");
        if (attrValue != null) {
            popup.setLines(wrapText(attrValue, 0, popup.f, w));
        }
        return popup;
    }

    /**
     * Reads the document event by event until it ends or BrowserCanvas.exiting is set. Each
     * recognized start tag is parsed into an item and added to menuManager; other tags are
     * skipped. On success the items go to mainCanvas, which is moved down, shows its loading
     * screen and is redrawn after a short pause. Any exception closes the stream, shows an error
     * and returns false.
     */
    private synchronized boolean parseDocument(InputStream is, String layer) {
        parser = new KXmlParser();

        etype = 0;
        // loading starts false for each document, and parseHmenu may raise it for http pictures.
        top10mobile.mainCanvas.loading=false;

try {
            // If UTF-8 is refused, the lowercase spelling is tried once before giving up.
            parser.setInput(is, "UTF-8");

        } catch (XmlPullParserException le1) {
            try {
                parser.setInput(is, "utf-8");
            } catch (XmlPullParserException e1) {
                System.out.println("Can't bind InputStram to parser. Fatal error. Aborting. " + e1);
                top10mobile.mainCanvas.showError("Can't bind InputStram to parser. Fatal error. Aborting.:<br> " + e1);
                return false;
            }
        }
        // Read once here and used for every attribute lookup in this document.
        nsp = parser.getNamespace();
            top10mobile.menuManager.setMenu(null);    // Clean old menu
       index = -1;
        try {
            whileLoop:
            while (!BrowserCanvas.exiting) {

                // Nested parsers advance the same parser, so this event follows whatever a list or
                // hmenu consumed.
                etype = parser.next();

                tag = parser.getName();
                if (etype == XmlPullParser.END_DOCUMENT) {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        break whileLoop;
                    } catch (IOException ioe) {
                        break whileLoop;
                    }
                } else if (etype == XmlPullParser.START_TAG && tag.startsWith(layer)) { // root tag

                    // The root element is matched by prefix, so layer root also matches rootpage.
                    // Its bgcolor must be bare hex: a 0x prefix fails to parse and, like any other
                    // failure here, leaves the background unchanged.
                    attrValue = parser.getAttributeValue(nsp, "bgcolor");
                    if (attrValue != null) {
                    	try{BrowserCanvas.setBackground(Integer.parseInt(attrValue, 16));
                    } catch(Exception ex) {
                    	}          
                    }
                }//<BR>                                
                else if (etype == XmlPullParser.START_TAG && tag.compareTo("br") == 0) {

                    top10mobile.menuManager.add(parseBreak(parser));

                } //<TEXT>
                else if (etype == XmlPullParser.START_TAG && tag.compareTo("text") == 0) {

                    MenuItem obj = parseText(parser);
                    top10mobile.menuManager.add(obj);

                } else if (etype == XmlPullParser.START_TAG && tag.compareTo("popup") == 0) {

                    BrowserScreen obj = parsePopup(parser);
                    top10mobile.menuManager.displayItems.addElement(obj);

                } //<IMG SRC=...>
                else if (etype == XmlPullParser.START_TAG && tag.compareTo("img") == 0) {

                    top10mobile.menuManager.add(parseImage(parser));

                } //<HR>                                    
                else if (etype == XmlPullParser.START_TAG && tag.compareTo("hr") == 0) {
                	
                    MenuItem l = parsehr(parser);

                    top10mobile.menuManager.add(l);

                } //<SUBMIT>
                else if (etype == XmlPullParser.START_TAG && tag.compareTo("submit") == 0) {

                    top10mobile.menuManager.add(parseSubmit(parser));

                } //<TEXTAREA>
                else if (etype == XmlPullParser.START_TAG && tag.compareTo("textarea") == 0) {

                    top10mobile.menuManager.add(parseTextarea(parser));

                } // <Hidden>
                else if (etype == XmlPullParser.START_TAG && tag.compareTo("hidden") == 0) {


                     // A hidden field is an invisible, zero-size text item with layout 29 that
                     // only carries id, value and submit_id.
                     TextListItem hiddenItem = new TextListItem(null);
                     hiddenItem.setLayout(29);

                    attrValue=parser.getAttributeValue(nsp, "id");
                    if(attrValue!=null){
                        hiddenItem.setItemId( attrValue);
                    }
                     attrValue=parser.getAttributeValue(nsp, "value");
                    if(attrValue!=null){
                        hiddenItem.setLines(wrapText(attrValue,0,hiddenItem.f,w));
                    }

                     attrValue=parser.getAttributeValue(nsp, "submit_id");
                    if(attrValue!=null){
                    hiddenItem.actionId = attrValue;
                    }

                    hiddenItem.setSize(0, 0);
                    hiddenItem.visible = false;
                    top10mobile.menuManager.add(hiddenItem);

                } //<CHECKBOX>
                else if (etype == XmlPullParser.START_TAG && tag.compareTo("checkbox") == 0) {
                    top10mobile.menuManager.add(parseCheckbox(parser));

                } //<LIST>                                
                else if (etype == XmlPullParser.START_TAG && tag.compareTo("list") == 0) {
                      MenuItem listItem = parseList(parser);
                    top10mobile.menuManager.add(listItem);
                } //<LOADING>                                
                else if (etype == XmlPullParser.START_TAG && tag.compareTo("loading") == 0) {                    
                    MenuItem loadingItem = parseLoading(parser);
                    top10mobile.menuManager.add(loadingItem);
                } //<CALLBACK_FUNC>                             
                else if (etype == XmlPullParser.START_TAG && tag.compareTo("callback_func") == 0) {
                    // callback_func closes the input and returns at once, so the end-of-document
                    // steps below, including setItems and redraw, do not run for this document.
                    try {
                        is.close();
                    } catch (IOException ex) {
                        System.out.println("LoadXML load resources close `is` Exception ");
                    }

                    // State 750 is lowered to 700 before the reply is handled, as also happens
                    // after a normal parse.
                    if(BrowserCanvas.screenState==750){
                        BrowserCanvas.screenState=700;
                    }
                    synchronized(this){
                    try {
                        // wait(100) pauses for up to 100 ms and releases this object's monitor
                        // while waiting; the monitor is already held because the method is
                        // synchronized.
                        this.wait(100);
                    } catch (Exception ex) {
                    }
                    }
                    return parseCallback(parser);

                }
                //<HMENU>
                if (etype == XmlPullParser.START_TAG && tag.compareTo("hmenu") == 0) {
                    // This check is outside the else-if chain, but only an hmenu start tag can
                    // enter it. The strip replaces the menu, and an invisible white one-space
                    // label is added to the items after it.
                    top10mobile.menuManager.setMenu(parseHmenu(parser));
                    TextListItem label = new TextListItem(null);
                    label.setWidth(BrowserCanvas.screenWidth);
                    label.visible = false;
                    label.setTextColor(0xFFFFFF);
                    label.align = 1002; 
                    label.setLines(wrapText(" ",0,label.f,label.width));
                    top10mobile.menuManager.add(label);
                }
            }

        } catch (ArrayIndexOutOfBoundsException obe) {
            // Every failure path closes the input before reporting the error.
            try { is.close(); } catch (IOException x) { }
            System.out.println("Document parsing error. Array index exception");
            top10mobile.mainCanvas.showError("Document parsing error. Array index exception:<br> " + obe);
            return false;
        } catch (XmlPullParserException le) {
            try { is.close(); } catch (IOException x) { }
            System.out.println("Document parsing error. Required element not found");
            top10mobile.mainCanvas.showError("Document parsing error. Required element not found:<br> " + le);
            return false;
        } catch (IOException ioe) {
            try { is.close(); } catch (IOException x) { }
            System.out.println("Receiving input data ERROR.");
            top10mobile.mainCanvas.showError("Receiving input data ERROR:<br> " + ioe);
            return false;
        } catch (Exception e) {
            try { is.close(); } catch (IOException x) { }
            System.out.println("Unknown ERROR. (Possible wrong parameters type in XML document. Mayebe some tag not closed />? ) Exception " + e);
            top10mobile.mainCanvas.showError("Unknown ERROR. (Possible wrong parameters type in XML document. Mayebe some tag not closed />? ):<br> " + e);
            return false;
        }
        try {
            is.close();
        } catch (IOException ioe) {
            System.out.println("LoadXML load resources close `is` Exception ");
        }

        // Items are handed over only after the whole document is read, so a page that fails midway
        // never reaches setItems.
        top10mobile.mainCanvas.setItems(top10mobile.menuManager.items);
        if(connType==4) System.out.println("CONN_TYPE_RES_OPTIONS!!!!!!");
        if(connType==1) System.out.println("CONN_TYPE_RES!!!!!!!!");
        if(BrowserCanvas.screenState==750){
            BrowserCanvas.screenState=700;
        }
        top10mobile.mainCanvas.moveDown();
        top10mobile.mainCanvas.showLoadingScreen();
        synchronized(this){
        try {
            this.wait(100);
        } catch (Exception ex) {
        }
        }
        top10mobile.mainCanvas.redraw();
        return true;
    }
     /**
      * Creates a rule with layout 2. Unlike br, height is plain pixels with no percent form; color
      * is hex with an optional 0x.
      */
     private MenuItem parsehr(KXmlParser xmlhandler) throws XmlPullParserException, IOException {
        HorizontalLine hrLine = new HorizontalLine(null);
        hrLine.setLayout(2);

        attrValue = xmlhandler.getAttributeValue(nsp, "height");
        if (attrValue != null) {
            hrLine.setHeight( Integer.parseInt(attrValue));
        }

        attrValue = xmlhandler.getAttributeValue(nsp, "color");
        if (attrValue != null) {
            if (attrValue.startsWith("0x")) {
                attrValue = attrValue.substring(2);
            }
            hrLine.setColor( Integer.parseInt(attrValue, 16));
        }



        return hrLine;

    }

            /**
             * This splits text into lines that fit the given width minus the indent and
             * 8 pixels of margin. A br tag always forces a break, and the line before it keeps a
             * trailing space.
             */
            public final String[] wrapText(String text, int indent, final Font f, int width)
                    {

       
        // Read position in kBuf. It survives from line to line, so each pass of the outer loop
        // continues where the previous line ended.
        int i = 0;
        
        final int c1 = bsPattern[0];
        final int c2 = bsPattern[1];
        final int c3 = bsPattern[2];
        final int c4 = bsPattern[3];
        boolean spaceInNewLine=false;
        // The shared buffers are cleared first; the returned array is built from vColl, which the
        // next call clears again.
        kBuf.setLength(0);
        kBuf.append(text);
        lockBuf.setLength(0);
        vColl.removeAllElements();
        while(true){
            lockBuf.setLength(0);
        // A character is appended only while the line is still narrower than the limit, so a line
        // can end one character wider than width - indent - 8. The width must exceed 8 plus
        // the first-line indent, or the line never takes a character and the outer loop never
        // ends.
        ending :     while (ImageUtil.stringWidth(lockBuf.toString(), f) < (width -indent - 8) && i < kBuf.length()) {
                // The length check comes before the later charAt calls, so a < near the end of the
                // text cannot read past it.
                if ( kBuf.charAt(i) == c1 && (i + 4) <= kBuf.length() && kBuf.charAt(i+1) == c2 && kBuf.charAt(i+2) == c3 && kBuf.charAt(i+3) == c4 ) { // br tag found: start a new line
                    i+=4;
                    vColl.addElement(lockBuf.toString()+" ");
                    // After a br the indent no longer applies; it only ever shortens the first
                    // line.
                    indent=0;
                    lockBuf.setLength(0);
                    spaceInNewLine=true;
                    break ending;
                } else {
                    spaceInNewLine=false;
                    lockBuf.append(kBuf.charAt(i));
                    i++;
                }
            }
        // Once the text is used up, the current line is added even if it is empty. So a<br> yields
        // the lines 'a ' and an empty one, and an empty text yields a single empty line.
        if(i>=kBuf.length()){
            vColl.addElement(lockBuf.toString());
            return ImageUtil.toStringArray(vColl);
        }
        // When exactly one character is left, it joins the current line instead of forming a line
        // of its own. If every character measured 10 pixels, width 48 and indent 0 give a limit of
        // 40: abcde stays one line, while abcdefgh becomes abcd and efgh.
        if(i+1==kBuf.length()){
                lockBuf.append(kBuf.charAt(i));
                vColl.addElement(lockBuf.toString());
                 return ImageUtil.toStringArray(vColl);
        }
        if(!spaceInNewLine){
        // line was ended by the width limit, not by a br tag
            vColl.addElement(lockBuf.toString());
            indent=0;
        }           
        }
    }


    /**
     * Opens a page bundled with the application and parses it. The exact path /pages/error.tdml
     * turns on error-page handling in parseText. A .gz suffix, in any letter case, wraps the
     * resource in a GZIPInputStream.
     */
    private boolean loadPage(String url, String layer)
             {
        is = null;
        if(url.compareTo("/pages/error.tdml")==0){
        	errorPage=true;
        }else
        	errorPage=false;
        // A missing .gz resource leaves is null and ends in the same 404 message as any other
        // missing page.
        if (url.toLowerCase().endsWith(".gz")) {
            try {
                InputStream packed = this.getClass().getResourceAsStream(url);
                if (packed != null) is = new GZIPInputStream(packed);
            } catch (IOException ioe) {
                top10mobile.mainCanvas.showError("ERROR decompressing GZ-InputStream:<br> " + ioe);                
                return false;
            }
        }else {            
            is = this.getClass().getResourceAsStream(url);
        }
        if (is == null) {
            top10mobile.mainCanvas.showError("ERROR Loading page. 404 - Page not exist.");
        } else {
            return parseDocument(is, layer);
        }

        return false;
    }

    
    /**
     * Returns false only when a bundled page fails. The URL branch returns true whatever UrlLoader
     * does, and an unknown connType loads nothing. For type 2 the caller blocks in join until the
     * loader thread ends.
     */
    private boolean loadByType(String url, String layer, String id) {
        Thread l_xthread;
        
        // 1 and 4 read bundled pages, 2 hands the page to a UrlLoader thread
        switch (connType) {
            case 1:
            case 4:
                if (!loadPage(url, layer)) {
                    return false;
                }
                break;
            case 2:
                l_xthread = new UrlLoader(this, url, layer);
                l_xthread.start();
                try {
                    l_xthread.join();
                } catch (InterruptedException ioe1) {
                    System.out.println("loadXmlThread InterruptedException: " + ioe1);
                }
                break;

            default:
                break;
        }
        return true;
    }    

    public final void run() {
        if (done) // already parsed in the constructor
        {
            return;
        }
        // Loads pageUrl with root as the layer prefix. A failure is only logged here, because the
        // loader has already shown the error.
        if (!loadByType(pageUrl, "root", "entry")) {
            System.out.println("Errrrror in loadXmlThread.start()");
            return;
        }
    }

    /**
     * Static entry into the private parseDocument for a given instance and stream. It takes that
     * instance's lock and uses its connType and errorPage settings.
     */
    static boolean parseDocumentFor(PageLoader aThis, InputStream peek, String root) {
     	return aThis.parseDocument(peek, root);
    }

}
