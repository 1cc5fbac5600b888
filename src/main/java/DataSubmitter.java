/*
 * Background thread, started from its own constructor, that submits a form for the button at the
 * given index in the shared menu storage. It gathers the values of the scanned items whose action
 * id equals the button's item id and appends the login parameters. It then POSTs the result as
 * UTF-8 to the URL held in the button's text and hands the response stream to the main canvas.
 * Failures are reported through showError or logged.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class DataSubmitter extends Thread {
    private int index = -1;
    private String send = "";
    private MenuItem item = null;

    public DataSubmitter(int i) {
        index = i;
        Thread thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        ButtonItem submitButton = null;

        BrowserCanvas.screenState = 750;

        try {
            submitButton = (ButtonItem) top10mobile.menuManager.get(index);
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("ArrayIndexOutOfBoundsException in mazay_data_submiter class: " + e);
            return;
        }

        String actionId = submitButton.itemId;
        // A button whose item id is empty or "-1" has no action to submit, so the thread stops
        // without sending anything.
        if (actionId.compareTo("") == 0) {
            return;
        }
        if (actionId.compareTo("-1") == 0) {
            return;
        }

        // PREPARE DATA PACK
        StringBuffer data = new StringBuffer();

        item = null;
        // Only items before the last five in storage are scanned; with fewer than five items the
        // count is negative and the loop does not run.
        int totalmod = top10mobile.menuManager.items.size() - 5;
        System.out.println("Total elemnts: " + totalmod);
        for (int x = 0; x < totalmod; x++) {
            item = top10mobile.menuManager.get(x);
            String requestId = item.getActionId();
            if (requestId == null)   {
                continue;
            }
            // Each matching item adds one pair: item id "name" gives "&name=" followed by
            // ImageUtil.encode of its lines.
            if (requestId.compareTo(actionId) == 0) {
                data.append("&");
                data.append(item.getItemId());
                data.append("=");
                data.append(ImageUtil.encode(item.getLines()));
            }
        }

        // Append login parameters
        data.append(OptionsStore.loginParams);

        // The finished body looks like "&name=...<login params>&post_action=1&".
        data.append("&post_action=1&");
        String tx = data.toString();

        send = submitButton.text;

        System.out.println(tx + " Send to: " + send);

        HttpConnection hc = null;
        OutputStream dos = null;
        InputStream dis = null;
        try {
            byte postData[];
            try {
                // If the runtime rejects the upper-case encoding name, the lower-case spelling is
                // tried; a second failure is an IOException handled below.
                postData = tx.getBytes("UTF-8");
            }catch (Exception e){
                postData = tx.getBytes("utf-8");
            }

            hc = (HttpConnection) Connector.open(send);
            hc.setRequestMethod(HttpConnection.POST);
            hc.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
            hc.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=\"utf-8\"");
            // Content-Length must count encoded bytes, not characters, so it comes from postData.
            hc.setRequestProperty("Content-Length", Integer.toString(postData.length));

            // Getting the output stream may flush the headers
            dos = hc.openOutputStream();
            for (int i = 0; i < postData.length; i++) {
                dos.write(postData[i]);
            }

            int rc;
            // Getting the response code will open the connection,
            // send the request, and read the HTTP response headers.
            if ((rc = hc.getResponseCode()) != HttpConnection.HTTP_OK) {
                // Any status other than 200 ends the thread after showing the code; finally still
                // closes the output stream and connection.
                System.out.println("Error getting HTTP response code: " + rc);
                top10mobile.mainCanvas.showError("Network error<br>HTTP response code: " + rc);
                return;
            }
            dis = hc.openInputStream();
            // Receive Data from Server
            top10mobile.mainCanvas.openStream(dis, "root", true);
            // The loader reads the stream on its own thread and closes it; closing the connection
            // here would close the stream under it on some phones.
            hc = null;
        } catch (IOException ex) {
            System.out.println("1 java.io.IOException " + ex);
            top10mobile.mainCanvas.showError("Network error<br>" + ex);
        } catch (Exception ex) {
            // Other exceptions are only logged and nothing is shown on screen.
            System.out.println("2 Exception " + ex);
        } finally {
            try {
                // dos is closed whenever it was opened; hc is closed only when the hand-off did
                // not happen, since success clears it.
                if (dos != null) {
                    dos.close();
                }
                if (hc != null) {
                    hc.close();
                }
            } catch (IOException ex) {
                System.out.println("1 java.io.IOException " + ex);
            }
        }
    }
}
