/*
 * Runs a document player as a Swing applet or inside a Web Start frame. The static block turns
 * video on only for Windows. init then rejects non-32-bit JVMs, installs a drop target, reads the
 * launch parameters and builds the UI on the event thread. buildPlayer shows a license panel until
 * it is accepted. After that, initPlayer lays out a toolbar, a loading panel and a bottom bar,
 * creates the Application, and later swaps the loading panel for the application's main content.
 * Much state is static, including the document, card id, buttons and flags, so the static toolbar
 * setters used elsewhere only work once getToolBar and getNspirePowerBar have run.
 */
package com.ti.et.phoenix.app.web;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.NativeInterfaceAppletHandler;

import com.ti.et.phoenix.app.Application;
import com.ti.et.phoenix.app.ProductConfig;
import com.ti.et.phoenix.app.web.actions.PlayerAboutAction;
import com.ti.et.phoenix.app.web.actions.PlayerOpenBrowserAction;
import com.ti.et.phoenix.app.web.actions.PlayerOpenDocumentAction;
import com.ti.et.phoenix.app.web.actions.PlayerPrintAction;
import com.ti.et.phoenix.app.web.actions.PlayerRedoAction;
import com.ti.et.phoenix.app.web.actions.PlayerResetAction;
import com.ti.et.phoenix.app.web.actions.PlayerSaveAction;
import com.ti.et.phoenix.app.web.actions.PlayerShareDocumentAction;
import com.ti.et.phoenix.app.web.actions.PlayerUndoAction;
import com.ti.et.phoenix.app.web.document.controller.PlayerDropDocumentListener;
import com.ti.et.phoenix.app.web.utils.PlayerUtilities;
import com.ti.et.phoenix.app.web.utils.TINspireWebResources;
import com.ti.et.phoenix.app.web.view.PlayerErrorPanel;
import com.ti.et.phoenix.publisher.view.PublishViewVideo;
import com.ti.et.phoenix.resource.IResourceLoaderHelper;
import com.ti.et.phoenix.resource.web.WebResourceLoaderHelper;
import com.ti.et.phoenix.utils.MessageUtils;
import com.ti.et.phoenix.utils.MetricsUtil;
import com.ti.et.phoenix.utils.PlatformManagement;
import com.ti.et.phoenix.utils.UserPropertyManagement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Life-cycle methods keep the usual applet order: the constructor, then init, start, stop and
 * destroy. When video is enabled, each of these also forwards to the NativeSwing applet handler.
 */
public class PlayerApplet extends JApplet {

    private static final long serialVersionUID = 1L;
    /**
     * Assigned in the static block, which runs before the constructor, so the constructor can
     * already log through it.
     */
    public static Logger LOG = null;
    /**
     * Created by initPlayer. It stays null while the license panel is showing or if compatibility
     * failed, which is why stop checks it before closing.
     */
    private static Application player = null;
    Color backgroundColor = new Color(232, 232, 232);
    Color bottomBarColor = new Color(94,94,94);
    Color collapsBarColor = new Color(193,193,193);
    Color highlightedBarColor = new Color(47,151,189);
    Color foregroundColor = Color.BLACK;
    /**
     * Created in init. setOpenEnabled dereferences it, so that method needs init to have run
     * first.
     */
    static PlayerDropDocumentListener drop = null;
    JToolBar toolbar, poweredBar;
    private static JButton infoButton;
    /**
     * Link target shared by the bottom-bar panel, the learn button and the license-reject panel.
     */
    String link = MessageUtils.lookupMessage("player.edtech.url");
    /**
     * True while the user has collapsed the toolbar. Each enabled click on the collapse strip
     * flips it.
     */
    boolean toolBarHidden = false;
    boolean isSaveLocalVisible = true;
    boolean isSaveOnlineVisible = true;
    /**
     * Static flags filled by readParameters from the applet parameters. openDocument also rewrites
     * docPresent, isCardIdParameter and cardId.
     */
    static boolean isOpenDocVisible = true;
    static boolean isCardIdParameter = false;
    static boolean isPlayerEnabled = true;
    static boolean docPresent = false;
    /**
     * Zero unless a cardId parameter or an openDocument call with a positive card sets it.
     */
    static int cardId = 0;
    /**
     * False only when the toolbar parameter is "no". getToolBar reads it once when building the
     * toolbar.
     */
    private boolean toolbarVisible = true;
    Icon upIcon, downIcon;
    private static JLabel collaps;
    /**
     * The document currently loaded. When it is null, updateToolbar disables save, print, share,
     * undo and redo, and setOpenEnabled does nothing.
     */
    private static File document = null;
    public static int undoCounter = 0;
    /**
     * Static so that other classes can change their state through the static setters below. They
     * stay null until getToolBar and getNspirePowerBar have built them.
     */
    private static JButton openButton, saveButton, printButton, shareButton, undoButton, redoButton, resetButton, helpButton;
    private static JFrame playerFrame;
    private static JPanel cardPanel;
    private JButton learnButton;

    /**
     * Defaults that stay in place when setVersion or setFullVersionNumber receive null or an empty
     * string.
     */
    private static String version = "1.0.0";
    private static String fullVersionNumber = "1.0.0.DEV";
    private static boolean downloadLib = false;
    private static boolean loadNativeCodeFile = false;
    private static boolean loadDynamicLib = false;
    private static boolean backwardCompatibility = false;
    
    /**
     * Maps each URL passed to openDocument to its downloaded temp file, so asking for the same URL
     * again reuses the copy instead of downloading it again.
     */
    private Map<String, File> docs = new HashMap<String, File>();

    /**
     * Argument array for PlayerApplication.createPlayer. isDocumentParameter always leaves two
     * entries in it: the document path or a marker, and an empty string.
     */
    String[] args;

    /**
     * Top-level Frame found by setWebStartPlayerResizable. It stays null when the top ancestor is
     * not a Frame.
     */
    private Frame rootAppletComponent = null;
    /**
     * The minimum size applies only when the player is not running as an applet.
     */
    private int MIN_WIDTH = 350;
    private int MIN_HEIGHT = 250;

    /**
     * Undo and redo states saved by setPlayerEnabled(false) and restored by
     * setPlayerEnabled(true).
     */
    static boolean isUndoButtonEnabled = false;
    static boolean isRedoButtonEnabled = false;


        static {
	        //Set video enabled only for Windows
	        PublishViewVideo.setVideoEnabled(PlatformManagement.isWindows());
            // Runs once per class load, before any instance exists, so the video flag and
            // web-player mode are fixed before the constructor and init read them.
            ProductConfig.setWebplayer(true);

    		// NativeSwing applet mode and dynamic layout are set up only when video is enabled.
    		// The same flag guards every other NativeInterfaceAppletHandler call in this class.
    		if (PublishViewVideo.isVideoEnabled()) {
                Toolkit.getDefaultToolkit().setDynamicLayout(true);                
                NativeInterfaceAppletHandler.activateAppletMode();
            }
            LOG = Logger.getLogger(PlayerApplet.class.getSimpleName());
            // The "applet.instance" timestamp recorded here is read back later. initParameters
            // falls back to it when the browser sends no time, and logMetrics uses it to compute
            // durations.
            MetricsUtil.getInstance().addMetric(PlayerApplet.class,"applet.instance");
        }

    public PlayerApplet() {

    LOG.log(Level.FINEST, "PlayerApplet() - Time (Application): {0}", Long.valueOf(System.currentTimeMillis()));
    RepaintManager.currentManager(this).setDoubleBufferingEnabled(true);
    // The two instance objects are created only on non-Mac platforms and only when not running as
    // an applet, which covers the Web Start or standalone launch.
    if(!PlatformManagement.isMac() && !PlayerUtilities.isPlayerRunningAsApplet()) {
      new PlayerRegisteredInstance();
      new PlayerInstanceMonitor();
    }
  }

    @Override
  public void init() {
    // Runs first so that the top-level frame gets resizing and its minimum size even if the
    // compatibility check below fails.
    setWebStartPlayerResizable(true);
    MetricsUtil.getInstance().addMetric(getClass(), "applet.init.begin");
    
    //Check platform before initializing the Player.    
    if (checkCompatibility()) {
    	if (PublishViewVideo.isVideoEnabled())
    		NativeInterfaceAppletHandler.init(this);
    	
        super.init();
        
        // The drop listener is attached to the glass pane, so documents dropped anywhere over the
        // applet reach it. The pane is made focusable and then set back as the glass pane.
        Component dragnDropGlassPane = getGlassPane();    
        drop = new PlayerDropDocumentListener();
        setDropTarget(new DropTarget(dragnDropGlassPane, drop));
        dragnDropGlassPane.setFocusable(true);
        setGlassPane(dragnDropGlassPane);
    
        // Runs before the event-thread build because initResources, called later, uses the version
        // string set here to find the native library folder.
        initParameters();
    
        try {    
          // The resource loader must be set before buildPlayer, because readParameters calls
          // isDocumentParameter, and that method reads PlayerApplication.getResourceLoader.
          // invokeOnEventThread waits, so init returns only after the build has finished or
          // failed.
          invokeOnEventThread(new Runnable() {
              @Override
            public void run() {
                setWebResourceLoader();
                buildPlayer();
            }
          });
        } catch (Exception e) {
          LOG.log(Level.SEVERE, "Error ocurred during nspire application initialization.", e);
        }        
	}
    MetricsUtil.getInstance().addMetric(getClass(), "applet.init.end");
  }

  
  
   
    /**
     * Returns false only when the JVM is not 32-bit. In that case the content pane is replaced
     * with an error panel.
     */
    private boolean checkCompatibility()
     {
       JPanel errorPanel = null;

       if (!PlatformManagement.isRunningOn32bit())
       {
         errorPanel = new PlayerErrorPanel(MessageUtils.lookupMessage("player.error.javaplugin.title"),
         		 	get64bitsErrorMessage());
       }

       if (errorPanel != null) {
         showErrorMessage(this, errorPanel);
         return false;
       }
       return true;
     }

     /**
      * Wraps the localized message in HTML and replaces each literal "{0}" with underlined blue
      * link text. The whole label opens the site URL when clicked, not just the link text.
      */
     private JLabel get64bitsErrorMessage() {
         String errorMessage = "<html>"+
       			MessageUtils.lookupMessage("player.error.32bit.message")+"</html>";
       	errorMessage = errorMessage.replaceAll("\\{0\\}", 
       			"<font color='#000099'><u>"+
       			MessageUtils.lookupMessage("player.error.javaplugin.site1.message")
       			+"</u></font>");
       		JLabel errorLabel = new JLabel(errorMessage);
       		errorLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
       		MouseListener labelAction = new MouseAdapter() {
       			@Override
       			public void mouseReleased(MouseEvent e) {
       				try {
       					new PlayerOpenBrowserAction(MessageUtils.lookupMessage("player.error.javaplugin.site1.url")).execute();
       				} catch (Exception exc) {
       					LOG.log(Level.WARNING, "Cannot open browser in: {0}", link);
       				}
       			}
       		};
       		errorLabel.addMouseListener(labelAction);
       		return errorLabel;
     }
     
     /**
      * The content pane is swapped on the event thread. updateComponentTreeUI then reapplies the
      * look and feel to the new panel tree.
      */
     private void showErrorMessage(final JApplet applet, final JPanel errorPanel) {
         try {
           invokeOnEventThread(new Runnable() {
               @Override
             public void run() {
               applet.setContentPane(errorPanel);
               SwingUtilities.updateComponentTreeUI(applet);
             }
           });
         } catch (Exception e) {
           LOG.log(Level.SEVERE, "Error ocurred during nspire application initialization.", e);
         }
       }


  @Override
  public void start() {
	// The NativeSwing handler starts first and the native interface opens afterwards. Both happen
	// only when video is enabled.
	if (PublishViewVideo.isVideoEnabled()) {
		NativeInterfaceAppletHandler.start(this);
        NativeInterface.open();
	}
    LOG.log(Level.INFO, System.getProperty("browser"));
    LOG.log(Level.INFO, System.getProperty("java.version"));
    LOG.log(Level.INFO, System.getProperty("java.vendor"));
	// By this point init has recorded its begin and end metrics, so logMetrics can compute the
	// durations up to now.
	logMetrics();
    LOG.log(Level.FINEST, PlayerApplet.class.getProtectionDomain().getCodeSource().getLocation().getPath());
  }

  @Override
  public void stop() {
    MetricsUtil.getInstance().addMetric(getClass(), "applet.stop.init");

    LOG.log(Level.FINEST, "stop() - Time (Application): {0}", Long.valueOf(System.currentTimeMillis()));

    if (PublishViewVideo.isVideoEnabled())
    {
    	NativeInterfaceAppletHandler.stop(this);
    }

    // closeApp runs on each stop, but only if initPlayer ever created the player.
    if (player != null) {
      player.closeApp();
    }

  }

  @Override
  public void destroy() {
    if (PublishViewVideo.isVideoEnabled())
    {
    	NativeInterfaceAppletHandler.destroy(this);
    }
    // Closed whenever it is open, whatever the video flag says.
    if(NativeInterface.isOpen()) {
      NativeInterface.close();
    }

    LOG.log(Level.FINEST, "destroy() - Time (Browser): {0}"
                        , getParameter("time"));
    LOG.log(Level.FINEST, "destroy() - Time (Application): {0}"
            , Long.valueOf(System.currentTimeMillis()));
  }

  private void buildPlayer()
{

    // Parameters, including the locale and its message bundle, are read before the license panel
    // is built, so that panel already uses the chosen language.
    readParameters();

		LOG.log(Level.FINEST, "Check whether user has accepted license agreement...");

		// When the license is not yet accepted, the OK listener added by addEULAListeners later
		// runs initResources and initPlayer, the same pair that the else branch runs directly.
		if (!PlayerEULA.isAlreadyAccepted()) {
			setContentPane(PlayerEULA.showEULA());
			addEULAListeners();
		} else {
			initResources();
			initPlayer();
		}
	}

    private void initPlayer() {
		LOG.log(Level.FINEST, "Building Player...");
		// Passes the locale stored by setAppletLocale, which readParameters ran earlier.
		setNspireAppsLocale();
		JPanel nspirePlayer = new JPanel();
		nspirePlayer.setLayout(new BorderLayout());
		// getToolBar and getNspirePowerBar must run before setPlayerUIReady below, because that
		// method dereferences the buttons and bars they create.
		nspirePlayer.add(getToolBar(),BorderLayout.NORTH );
		nspirePlayer.add(getNspirePowerBar(), BorderLayout.SOUTH);

		final JPanel loadingPanel = getLoadingPanel();
        loadingPanel.setOpaque(true);

		// Every control is disabled and the bars are dimmed while the loading panel is showing.
		setPlayerUIReady(false);
		nspirePlayer.add( loadingPanel,BorderLayout.CENTER);
		SwingUtilities.updateComponentTreeUI(this);
		SwingUtilities.updateComponentTreeUI(nspirePlayer);
		nspirePlayer.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, new Color(66,66,66)));

		// From here on, getContentPane returns nspirePlayer, which the queued task below relies
		// on.
		setContentPane(nspirePlayer);
        
		// Receives the args prepared by isDocumentParameter: either a temp path, the "invalid"
		// marker, or an empty first entry.
		player = PlayerApplication.createPlayer(args);

        nspirePlayer.setOpaque(true);

		// Queued on the event thread, so it runs only after the current event has finished. It
		// removes the loading panel, enables the UI, and places the application's content in the
		// center slot.
		SwingUtilities.invokeLater(new Runnable() {
		  	@Override
			public void run() {

		  		PlayerApplet.this.getContentPane().remove(loadingPanel);
		  		setPlayerUIReady(true);
		        PlayerApplet.this.getContentPane().add( getCardPanel(), BorderLayout.CENTER);
		        SwingUtilities.updateComponentTreeUI(nspirePlayer);
		        SwingUtilities.updateComponentTreeUI(PlayerApplet.this);
		    }
		 });

		PlayerApplication.invokeLater();

   }

    int imageNumber = 1;

    JLabel image;

    /**
     * Glue on both sides of the vertical panel, and above and below the message box, keeps the
     * bordered message centered in the area. The indeterminate bar animates without a known total.
     */
    private JPanel getLoadingPanel() {
       JPanel loadingPanel = new JPanel();

        loadingPanel.setLayout( new BoxLayout( loadingPanel, BoxLayout.X_AXIS ));
        loadingPanel.setOpaque(true);
        loadingPanel.setBackground(Color.gray);
        JPanel message = new JPanel();
        message.setLayout(new BoxLayout( message, BoxLayout.Y_AXIS ));
        message.setBackground(Color.white);
        JPanel verticalPanel = new JPanel();
        verticalPanel.setLayout(new BoxLayout( verticalPanel, BoxLayout.Y_AXIS));
        verticalPanel.setBackground(Color.gray);

        JProgressBar progress = new JProgressBar();

        progress.setIndeterminate(true);
        progress.setSize(10, 70);
        message.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));
        message.add( new JLabel(MessageUtils.lookupMessage("player.loadingResources.text")));
        message.add( new JLabel(MessageUtils.lookupMessage("player.loadingWait.text")));
        message.add( Box.createVerticalStrut(15));
        message.add( progress );
        message.add( Box.createVerticalStrut(15));
        verticalPanel.add( Box.createVerticalGlue());
        verticalPanel.add( message );
        verticalPanel.add( Box.createVerticalGlue());
        loadingPanel.add( Box.createHorizontalGlue());
        loadingPanel.add( verticalPanel);
        loadingPanel.add( Box.createHorizontalGlue());
        loadingPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        return loadingPanel;
    }

    /**
     * Does nothing until a document is set. After that, the open button's visibility and
     * drag-and-drop both follow the openDoc parameter.
     */
    public static void setOpenEnabled() {
	  	if (getDocument() != null)
	  		{
	  		openButton.setVisible(isOpenDocVisible);
	        //drag and drop follows the open button's visibility
	        drop.setDragnDropEnabled(isOpenDocVisible);
            }
  	}
    
    public static boolean isCardIdSet() {
          return isCardIdParameter;
    }

    public static void setCardIdSet(boolean b){
        isCardIdParameter = b;
    }

    public static int getCardIdParameter(){
        return cardId;
    }

    /**
     * Reparents the content pane of the application's main frame into this panel, with 4-pixel
     * side borders in the toolbar background color. The static reference lets setPlayerEnabled
     * hide it later.
     */
    private JPanel getCardPanel() {
    	cardPanel = new JPanel(new BorderLayout());  			
        cardPanel.setBorder(BorderFactory.createMatteBorder(1, 4, 0, 4, backgroundColor));
        cardPanel.add(player.getMainFrame().getContentPane());
        cardPanel.setOpaque(true);
        return cardPanel;
   }

    public static boolean isDocPresent() {
        return docPresent;
    }

    public static void setDocPresent(boolean b) {
        docPresent = b;
    }

   /**
    * Reads the applet parameters and applies them
    */
    private void readParameters(){
    	// isDocumentParameter also fills args as a side effect. setAppletLocale comes last because
    	// it loads the message bundle that the rest of the UI reads.
    	docPresent = isDocumentParameter();
        isOpenDocVisible = isOpenDocParameter();
        isCardIdParameter = isCardIdParameter();
        isSaveLocalVisible = isSaveLocalParameter();
        isSaveOnlineVisible = isSaveOnlineParameter();
        setToolbarVisible();
        setLockToolbar();
        setAppletLocale();
	}

    private void setToolbarVisible() {

		// A missing parameter, or any value other than "no" in any letter case, keeps the toolbar
		// visible.
		String toolbarParameter = getParameter("toolbar");

		if ("no".equalsIgnoreCase(toolbarParameter))
			toolbarVisible = false;
		else
			toolbarVisible = true;
	}

    private boolean lockToolbar = false;
    private String appletLocale;

    private void setLockToolbar() {
		String lockToolbarParameter = getParameter("lock_toolbar");

		// Only "yes" in any letter case locks the toolbar. When locked, getToolBar hides the
		// collapse strip.
		if ("yes".equalsIgnoreCase(lockToolbarParameter)) {
			lockToolbar = true;
		} else
			lockToolbar = false;
	}

    private boolean isSaveLocalParameter(){
        // Save stays visible unless the value is "no" in any letter case, and that includes a
        // missing parameter.
        String saveParameter = getParameter("save_local");
        if ("no".equalsIgnoreCase(saveParameter))
            return false;
        else
        	return true;
    }
    
    
    private boolean isDocumentParameter() {
    	
    boolean isDocumentPresent = false;
    // Starts as two empty strings, so the array is never null when the parameter is missing.
    args = new String[]{"",""};//Create empty arguments for Applet to avoid NullPointers
    String nspireFile = getParameter("nspirefile");
    
    if (nspireFile != null){
    	
    	if(nspireFile.startsWith("file://localhost/")){
    	     nspireFile = nspireFile.replaceFirst("localhost","");//remove localhost
    	}
    	
    	// A value ending in "file:" skips the copy. The unchanged string is then checked as a file
    	// path below.
    	if (!nspireFile.endsWith("file:")){
    		
			// copy the document to the temp folder
			String fileName = PlayerUtilities.getNspireFileName(nspireFile);
			PlayerUtilities.setDocumentURL(nspireFile);
			
			IResourceLoaderHelper resourceLoader = PlayerApplication.getResourceLoader();
			
			String toPrint = "nspireFile > " + nspireFile + "\n" + "fileName > " + fileName + "\n" 
					+ "resourceLoader.getTempResourcePath() > "+resourceLoader.getTempResourcePath();
			
		    LOG.log(Level.INFO, toPrint);		    
			// The file name and the URL are both escaped with replaceSpecialChars before being
			// handed to the loader's copy methods.
			String fileNameEscaped = replaceSpecialChars(fileName);			
	        LOG.log(Level.INFO, "FILENAME>" + fileNameEscaped);
	        String nspireFileEscaped = replaceSpecialChars(nspireFile);		
	        LOG.log(Level.INFO, "NSPIREFILE>" + nspireFileEscaped);
			if(!Pattern.matches("^[A-Za-z]+:/+.*", nspireFile)){ //no URL scheme such as "http:/" or "file:/"
				// relative path: copy it from the codebase
				nspireFile = resourceLoader.fileCopyCodebaseToTemp(nspireFileEscaped, fileNameEscaped);				
			}else{			
				// absolute URL: copy it as it is
				nspireFile = resourceLoader.fileCopy(nspireFileEscaped, resourceLoader.getTempResourcePath() + fileNameEscaped);			
			}
			
    	}
    	
		// check that the copied document exists
		
		File tempDocument = new File(nspireFile);		
		
		// Only an existing file sets args[0] to its path and reports the document as present.
		// Otherwise args[0] becomes "invalid" and the method returns false.
		if (tempDocument.exists()) {			
			LOG.log(Level.FINEST, "Opening document... {0}"
	                , tempDocument.getAbsolutePath());		
			args = new String[]{nspireFile,""};//add 2nd argument to avoid nullPointer
			isDocumentPresent = true;						
		} else {
			LOG.log(Level.FINEST, "Invalid document sent as parameter: " 
					+ "it does not exist");	  		  		
		    args = new String[]{"invalid",""};		    
		}
       }else{
    	   isDocumentPresent = false;   
       }    
       
       return isDocumentPresent;
    }   
     
    /**
     * Turns each stray "%" into "%25" but keeps valid two-hex-digit escapes. The first loop only
     * counts matches to size the array. The second loop swaps each escape for "*0", "*1" and so
     * on, then the remaining percent signs are escaped and the placeholders are restored.
     */
    private String replaceSpecialChars(String inputStr){ 
     
     String patternStr = "%[a-fA-F0-9]{2}";
     Pattern pattern = Pattern.compile(patternStr);
     Matcher matcher = pattern.matcher(inputStr);
     boolean matchFound = matcher.find();     
     int index = 0;
     String[] array = null;
     while (matchFound) {
       index++;
       matchFound = matcher.find();         
       }
     array = new String[index];
     index = 0;
     matcher.reset();
     matchFound = matcher.find();
     while (matchFound) {
       array[index] = matcher.group(0);
       // replaceFirst treats the matched text as a regex, and a percent sign followed by two hex
       // digits matches itself literally. For example, "a%20b%zz" becomes "a*0b%zz", then
       // "a*0b%25zz", and finally "a%20b%25zz".
       inputStr = inputStr.replaceFirst(matcher.group(0), "*" + index++);
       matchFound = matcher.find();
       }     
     inputStr = inputStr.replaceAll("%", "%25"); 
     for (int i = 0; i < index; i++) 
      inputStr = inputStr.replaceFirst("\\*" + i, array[i]); 
     return inputStr;
    }
    
    private boolean isSaveOnlineParameter(){
        String saveParameter = getParameter("save_online");
        if ("no".equalsIgnoreCase(saveParameter))
            return false;
        else
        	return true;
    }


    private boolean isOpenDocParameter(){
    	
    	// Only "no" in any letter case hides the open button and drag-and-drop.
    	String openParameter = getParameter("openDoc");
    	
    	//if parameter doesn't exist open box will be visible by default
    	if ("no".equalsIgnoreCase(openParameter)) {
    		return false;
		}  else {
			return true;
		}
	}

    /**
     * A missing parameter returns false and leaves cardId unchanged. A number such as "3" sets
     * cardId to 3. A non-integer such as "abc" still returns true, but with cardId set to 0.
     */
    private boolean isCardIdParameter(){
        boolean cardIdVal = false;
        String cardIdParameter = getParameter("cardId");
        if (cardIdParameter != null) {
        	try{
        		cardId = Integer.parseInt(cardIdParameter);
        		cardIdVal = true;
        	}catch (NumberFormatException nfe){                		
        		LOG.finest("Bad number format on cardId parameter...\n" +
        				"make sure parameter is an integer...");
        		cardId = 0;
        		cardIdVal = true;
        	}			
		}
        return cardIdVal;
    }

    private void initResources() {

      // Both the jar name and its folder under the codebase depend on the platform.
      String jarName = PlatformManagement.isMac() ? "maclibs.jar" : "winlibs.jar";
      String jarPath = PlatformManagement.isMac() ? "mac/lib/" : "win/lib/";

      final String nativeLibPath = getCodeBase() + jarPath + jarName;
      // The version set by initParameters is part of the folder name, so each version looks for
      // its native library in its own folder.
      String productDir = ProductConfig.getAppPrefsFolder() + File.separatorChar + getVersion();
      final String resDir = PlatformManagement.getPreferencesFolder() + File.separatorChar +
                      "Texas Instruments" + File.separatorChar + productDir + File.separatorChar + "lib" + File.separatorChar;
      final String phoenixName = PlatformManagement.isMac() ? "libphoenix.jnilib" : "phoenix.dll";

      // Deferred to a later event. The native library jar is downloaded only when the library file
      // is missing from that folder, and the web resources are initialized after that check in
      // either case.
      SwingUtilities.invokeLater( new Runnable() {
          @Override
        public void run() {
          if (!(new File(resDir + phoenixName)).exists()) {
            PlayerUtilities.downloadNativeLibrary(nativeLibPath);
          }
          TINspireWebResources.getInstance().init();
        }
      });
    }
    
    private void setWebResourceLoader() {
    	// The codebase serves as the base URL, and its "res/" subfolder as the resource URL.
    	final IResourceLoaderHelper resourceLoader = new WebResourceLoaderHelper(getCodeBase() + "", getCodeBase() + "res/");
        PlayerApplication.setResourceLoader(resourceLoader);
      }

      /** Retrieve parameters and setup environment  **/
      private void initParameters() {

        // Logging
        String browsertime = getParameter("time");
        // A browser time, when given, is parsed as milliseconds. Otherwise the class-load
        // "applet.instance" time is recorded as the browser timestamp.
        if (browsertime != null && !"".equals(browsertime)) {
        	MetricsUtil.getInstance().addMetric(getClass(),"browser.timestamp", Long.parseLong(browsertime));

        } else {
              MetricsUtil.getInstance().addMetric(getClass(), "browser.timestamp", MetricsUtil.getInstance().getTimeFromMetric("applet.instance"));
        }

        LOG.log(Level.FINEST, "DocumentBase: {0}", getDocumentBase());
            LOG.log(Level.FINEST, "CodeBase: {0}", getCodeBase());
            LOG.log(Level.FINEST, "init() - Time (Browser): {0}", browsertime);
            LOG.log(Level.FINEST, "init() - Time (Application): {0}", Long.valueOf(System.currentTimeMillis()));

        String version = MessageUtils.lookupMessage("version");
        // Drops the last dotted segment of the message version. For example, "3.2.0.1234" is
        // stored as "3.2.0".
        setVersion(version.substring(0, version.lastIndexOf(".")));
        LOG.info("version recently set: " + getVersion());

        setFullVersionNumber(getParameter("full_version_number"));
        // download_lib and load_native_code_file are enabled only by "true" in any letter case.
        // load_dynamic_lib is on unless it is "false", so a missing parameter enables it.
        setDownloadLib("true".equalsIgnoreCase(getParameter("download_lib")));
        setLoadNativeCodeFile("true".equalsIgnoreCase(getParameter("load_native_code_file")));
        setLoadDynamicLib(!"false".equalsIgnoreCase(getParameter("load_dynamic_lib")));

        PlayerUtilities.setWebAppletParameter(getParameter("web_applet"));

      }


      private void logMetrics() {
	    long appletstart = System.currentTimeMillis();
	    MetricsUtil.getInstance().addMetric(getClass(), "applet.start", appletstart);
	    LOG.log(Level.FINEST, "start() - Time (Application): {0}", Long.valueOf(appletstart));

	    // Each duration is a difference between stored timestamps. For example, browser 1000,
	    // instance 1400, init begin 1500, init end 2300 and start 2500 give 400 for instantiation,
	    // 800 for init, 1100 for launch and 1500 in total.
	    long browsertimestamp =  MetricsUtil.getInstance().getTimeFromMetric("browser.timestamp");
	    long appletinstance =  MetricsUtil.getInstance().getTimeFromMetric("applet.instance");
	    long appletinitbegin =  MetricsUtil.getInstance().getTimeFromMetric("applet.init.begin");
	    long appletinitend =  MetricsUtil.getInstance().getTimeFromMetric("applet.init.end");

	    MetricsUtil.getInstance().addMetric("PLAYER.applet.instanciation (applet.instance - browser.timestamp)", appletinstance - browsertimestamp);
	    MetricsUtil.getInstance().addMetric("PLAYER.applet.init time (applet.init.end - applet.init.begin)", appletinitend - appletinitbegin);
	    MetricsUtil.getInstance().addMetric("PLAYER.applet.init time (applet.start - applet.init.begin)", appletstart - appletinitbegin);
	    MetricsUtil.getInstance().addMetric("PLAYER.applet.launch (applet.start - applet.instance)", appletstart - appletinstance);
	    MetricsUtil.getInstance().addMetric("PLAYER.applet.totallaunchtime (applet.start - browser.timestamp)", appletstart - browsertimestamp);

	    MetricsUtil.getInstance().printMetrics();
	  }


    private void setAppletLocale() {
		String localeParameter = getParameter("locale");
		// Pattern.matches needs the whole string to match: two letters, optionally followed by "_"
		// or "-" and two more letters. "pt-BR" and "fr" pass, while "fra" fails and leaves the
		// fallback language and country in place.
		String localeRegex = "^(\\p{Alpha}{2})((_|-)(\\p{Alpha}{2}))?";
		String language = System.getProperty("user.language.format");
		String country = System.getProperty("user.country.format");
		
		// Without a locale parameter, the system format properties are used first, and the default
		// locale fills any of them that are missing.
		if (language == null) {
			language = Locale.getDefault().getLanguage();
		}
		if (country == null) {
			country = Locale.getDefault().getCountry();
		}

		if (localeParameter != null && Pattern.matches(localeRegex, localeParameter)) {
			String[] localeSplit = localeParameter.split("_|-");
			language = localeSplit[0].toLowerCase();
			// Only a five-character value such as "pt-BR" keeps a country. The country keeps its
			// original case, so "en_gb" gives "gb", which the GB branch below does not match.
			if (localeParameter.length() == 5)
				country = localeSplit[1];
			else
				country = "";
            
		}

		//On Mac, map "nb" and "nn" to the "no" locale
		if (PlatformManagement.isMac() && (language.equals(new Locale("nb", "", "").getLanguage()) || language.equals(new Locale("nn", "", "").getLanguage()))) {
			language = new Locale("no", "", "").getLanguage();
		}
		
		String locale;
		// Only the listed language and country pairs keep the country in both the locale string
		// and the default Locale. Any other pair, such as "de_AT", falls through to the language
		// alone, "de".
		if (language.toLowerCase().startsWith("en") && country.equals("GB")) {
			locale = language.toLowerCase().substring(0, 2) + "_" + country;
	        Locale.setDefault ( new Locale(language, country));
		} else if (language.toLowerCase().startsWith("nl") && country.equals("BE")) {
			locale = language.toLowerCase().substring(0, 2) + "_" + country;
	        Locale.setDefault ( new Locale(language, country));
		} else if (language.toLowerCase().startsWith("zh") && country.equals("CN")) {
			locale = language.toLowerCase().substring(0, 2) + "_" + country;
	        Locale.setDefault ( new Locale(language, country));
		} else if (language.toLowerCase().startsWith("zh") && country.equals("TW")) {
			locale = language.toLowerCase().substring(0, 2) + "_" + country;
	        Locale.setDefault ( new Locale(language, country));
		} else if (language.toLowerCase().startsWith("nl") && country.equals("TW")) {
			locale = language.toLowerCase().substring(0, 2) + "_" + country;
	        Locale.setDefault ( new Locale(language, country));
		} else {
			locale = language;
			Locale.setDefault ( new Locale(language));
		}

		// Loaded after Locale.setDefault, so the bundle resolves against the locale chosen above.
		// setJavaUILanguage then reads its strings.
		MessageUtils.loadBundle("strings");
		PlayerUtilities.setPlayerLocale(Locale.getDefault());

		// Kept for initPlayer, which passes it to UserPropertyManagement through
		// setNspireAppsLocale.
		setPlayerLocale(locale);
		setJavaUILanguage();
	}
    
    private void setPlayerLocale(String locale){
    	appletLocale = locale;
    }
    
    private String getPlayerLocale(){
    	return appletLocale;
    }
    
    private void setNspireAppsLocale() {
        UserPropertyManagement.setLocale(getPlayerLocale());
	    }    			

	private void setJavaUILanguage() {
		// Overrides the standard Swing file chooser labels and tooltips with the player's
		// localized strings. Only choosers built after this call pick them up.
		UIManager.put("FileChooser.upFolderToolTipText", MessageUtils.lookupMessage("player.open.up.tooltip"));
		UIManager.put("FileChooser.cancelButtonText", MessageUtils.lookupMessage("player.open.cancel.button"));
		UIManager.put("FileChooser.lookInLabelText", MessageUtils.lookupMessage("player.open.look.title"));
		UIManager.put("FileChooser.fileNameLabelText", MessageUtils.lookupMessage("player.open.filename.title"));
		UIManager.put("FileChooser.filesOfTypeLabelText", MessageUtils.lookupMessage("player.open.filetype.title"));
		UIManager.put("FileChooser.newFolderToolTipText", MessageUtils.lookupMessage("player.open.newfolder.tooltip"));
		UIManager.put("FileChooser.listViewButtonToolTipText", MessageUtils.lookupMessage("player.open.list.tooltip"));
		UIManager.put("FileChooser.detailsViewButtonToolTipText", MessageUtils.lookupMessage("player.open.details.tooltip"));
		UIManager.put("FileChooser.cancelButtonToolTipText", MessageUtils.lookupMessage("player.open.cancel.tooltip"));
		UIManager.put("FileChooser.listViewActionLabelText", MessageUtils.lookupMessage("player.open.list.tooltip"));
		UIManager.put("FileChooser.detailsViewActionLabelText", MessageUtils.lookupMessage("player.open.details.tooltip"));
		UIManager.put("FileChooser.viewMenuButtonToolTipText", MessageUtils.lookupMessage("player.filechooser.viewmenu.tooltip"));
		
	}

    private JPanel getToolBar() {
    	upIcon = TINspireWebResources.getPlayerIcon("ARROW_up.png");
    	downIcon = TINspireWebResources.getPlayerIcon("ARROW_down.png");
        JPanel collapsPanel = new JPanel(new BorderLayout());
        collaps = new JLabel(upIcon);
        collaps.setOpaque(true);
        collaps.setBackground(collapsBarColor);
        collaps.setAlignmentX(Component.CENTER_ALIGNMENT);
        // The strip is highlighted on hover and toggles the toolbar on release. While
        // setPlayerUIReady or setPlayerEnabled has disabled it, every handler ignores events.
        collaps.addMouseListener(new MouseAdapter() {
            public void mouseEntered(final MouseEvent mouseEvent) {
			if (collaps.isEnabled())
				collaps.setBackground(highlightedBarColor);
            }
            public void mouseExited(final MouseEvent mouseEvent) {
            	if (collaps.isEnabled())
            		collaps.setBackground(collapsBarColor);
            }
            public void mouseReleased(final MouseEvent mouseEvent) {
        	if (collaps.isEnabled()) {
        		// The new visibility equals the old hidden flag, so a hidden toolbar is shown and
        		// a visible one is hidden. The down arrow appears while the toolbar is hidden.
        		toolbar.setVisible(toolBarHidden);
                if (!toolBarHidden) collaps.setIcon(downIcon );
                else                     collaps.setIcon(upIcon );
                toolBarHidden = !toolBarHidden;
                collaps.setBackground(collapsBarColor);
        	}          
		}
        });
        collapsPanel.setBorder(null);
        collapsPanel.setBackground(collaps.getBackground());
        collapsPanel.add(collaps,BorderLayout.CENTER);
        openButton = new JButton();

        PlayerOpenDocumentAction open = new PlayerOpenDocumentAction();
        openButton.setAction(open);
        openButton.setIcon(TINspireWebResources.getPlayerIcon("openDoc24.png"));
        openButton.setBorderPainted(false);
        openButton.setOpaque(false);
        openButton.setToolTipText(MessageUtils.lookupMessage("player.toolbar.open.tooltip"));

        saveButton = new JButton();
        PlayerSaveAction save = new PlayerSaveAction();
        saveButton.setAction(save);
        saveButton.setIcon(TINspireWebResources.getPlayerIcon("save24.png"));
        saveButton.setBorderPainted(false);
        saveButton.setOpaque(false);
        // Save and share visibility come from readParameters, which must have run before this
        // method.
        saveButton.setVisible(isSaveLocalVisible);
        saveButton.setToolTipText(MessageUtils.lookupMessage("player.toolbar.save.tooltip"));

        shareButton = new JButton();
        PlayerShareDocumentAction share = new PlayerShareDocumentAction();
        shareButton.setAction(share);
        shareButton.setIcon(TINspireWebResources.getPlayerIcon("SHARE.png"));
        shareButton.setBorderPainted(false);
        shareButton.setOpaque(false);
        shareButton.setVisible(isSaveOnlineVisible);
        shareButton.setToolTipText(MessageUtils.lookupMessage("player.toolbar.share.tooltip"));

        printButton = new JButton();
        PlayerPrintAction print = new PlayerPrintAction();
        printButton.setAction(print);
        printButton.setBorderPainted(false);
        printButton.setOpaque(false);
        printButton.setToolTipText(MessageUtils.lookupMessage("player.toolbar.print.tooltip"));
        printButton.setIcon (TINspireWebResources.getPlayerIcon("print24.png"));

        undoButton = new JButton();
        PlayerUndoAction undo = new PlayerUndoAction();
        undoButton.setAction(undo);
        undoButton.setIcon(TINspireWebResources.getPlayerIcon("undo24.png"));
        undoButton.setBorderPainted(false);
        undoButton.setOpaque(false);
        undoButton.setToolTipText(MessageUtils.lookupMessage("player.toolbar.undo.tooltip"));

        redoButton = new JButton();
        PlayerRedoAction redo = new PlayerRedoAction();
        redoButton.setAction(redo);
        redoButton.setIcon(TINspireWebResources.getPlayerIcon("redo24.png"));
        redoButton.setBorderPainted(false);
        redoButton.setOpaque(false);
        redoButton.setToolTipText(MessageUtils.lookupMessage("player.toolbar.redo.tooltip"));

        resetButton = new JButton();
        PlayerResetAction reset = new PlayerResetAction();
        resetButton.setAction(reset);
        resetButton.setIcon(TINspireWebResources.getPlayerIcon("Reset.png"));
        resetButton.setText(MessageUtils.lookupMessage("player.toolbar.reset.text"));
        resetButton.setBorderPainted(false);
        resetButton.setOpaque(false);
        resetButton.setToolTipText(MessageUtils.lookupMessage("player.toolbar.reset.tooltip"));
        resetButton.setForeground(foregroundColor);

        toolbar = new JToolBar("Toolbar",SwingConstants.HORIZONTAL);
        toolbar.setFloatable(false);
        toolbar.setRollover(true);
        toolbar.setBackground(backgroundColor);
        toolbar.setAlignmentX(Component.CENTER_ALIGNMENT);

        toolbar.add(Box.createHorizontalStrut(5));
        toolbar.add(openButton);
        toolbar.add(Box.createHorizontalStrut(5));
        toolbar.add(saveButton);

        // The spacer after save or share is added only when that button is visible, so hidden
        // buttons leave no extra gap.
        if (isSaveLocalVisible) {
            toolbar.add(Box.createHorizontalStrut(5));
        }

        toolbar.add(shareButton);

        if (isSaveOnlineVisible) {
            toolbar.add(Box.createHorizontalStrut(5));
        }

        toolbar.add(printButton);
        toolbar.add( Box.createHorizontalStrut(5));
        toolbar.add(undoButton);
        toolbar.add( Box.createHorizontalStrut(5));
        toolbar.add(redoButton);
        // The glue pushes the reset button to the right end of the toolbar.
        toolbar.add( Box.createHorizontalGlue());
        toolbar.add( Box.createHorizontalStrut(5));
        toolbar.add(resetButton);
        toolbar.add( Box.createHorizontalStrut(5));

        toolbar.setVisible(toolbarVisible);

    	// When the toolbar parameter hides the toolbar, the arrow starts pointing down and the
    	// hidden flag becomes true, so the first click shows the toolbar.
    	if (!toolbarVisible) {
    		collaps.setIcon(downIcon );
    		toolBarHidden = !toolBarHidden;
    	}
    	// A locked toolbar removes the collapse strip, so the user cannot toggle the toolbar.
    	collapsPanel.setVisible(!lockToolbar);

    	JPanel toolBarPanel = new JPanel();
    	toolBarPanel.setLayout(new BoxLayout( toolBarPanel, BoxLayout.Y_AXIS));
    	toolBarPanel.setBackground(backgroundColor.darker());

        toolBarPanel.add(toolbar);
        toolBarPanel.add(collapsPanel);
        // All buttons exist by now. With no document, updateToolbar disables the ones that need a
        // document.
        updateToolbar();
        return toolBarPanel;
    }

      private JToolBar getNspirePowerBar() {
          
          String powerString = MessageUtils.lookupMessage("player.poweredMark.by.text");          
          // Splits the localized text around a marker token so the logo can sit between the two
          // halves. A second marker is tried only when the first one does not occur at all.
          String[] powerParts = powerString.split("TINSPIRE");
          
          if(powerParts.length == 1 && !powerString.contains("TINSPIRE")){
        	  powerParts = powerString.split("TI-Nspire");
          }
          
          // String.split drops trailing empty strings. Text ending with the marker therefore
          // yields one part, and the second label becomes empty. Text with no marker ends up
          // entirely in the first label, with the logo after it.
          JLabel firstPart =new JLabel(powerParts[0]);  
          // The text is shrunk to 9 points before the logo and 10 points after it, keeping each
          // label's font name and style.
          firstPart.setFont(new Font(firstPart.getFont().getFontName(), firstPart.getFont().getStyle(), 9));
          firstPart.setForeground(new Color(213, 213, 213));
          JLabel secondPart = new JLabel(powerParts.length > 1 ? powerParts[1] : "");  
          secondPart.setForeground(new Color(213, 213, 213));
          secondPart.setFont(new Font(secondPart.getFont().getFontName(), secondPart.getFont().getStyle(), 10));          
          //TI Nspire Logo Label
          JLabel nspirelogo = new JLabel(TINspireWebResources.getPlayerIcon("nspire_logo_al.png"));
          nspirelogo.setBackground(bottomBarColor);

          JPanel poweredPanel = new JPanel();
          poweredPanel.setOpaque(false);
          poweredPanel.setLayout(new BoxLayout( poweredPanel, BoxLayout.X_AXIS));
          poweredPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
          poweredPanel.add(firstPart);
          poweredPanel.add(nspirelogo);
          poweredPanel.add(secondPart);
          poweredPanel.setToolTipText(MessageUtils.lookupMessage("player.toolbar.learn.tooltip"));
                    
      	  MouseListener labelAction = new MouseAdapter() {
      			@Override
      			public void mouseReleased(MouseEvent e) {
      				try {
      					new PlayerOpenBrowserAction(link).execute();
      				} catch (Exception exc) {
      					LOG.log(Level.WARNING, "Cannot open browser in: {0}", link);
      				}
      			}
      		};
            poweredPanel.addMouseListener(labelAction);  

          infoButton = new JButton();
          infoButton.setFocusable(false);
          infoButton.setBorderPainted(false);
          infoButton.setOpaque(false);

          PlayerAboutAction about = new PlayerAboutAction();
          infoButton.setAction(about);
          infoButton.setIcon(TINspireWebResources.getPlayerIcon("info16.png"));
          infoButton.setText("");
          infoButton.setToolTipText(MessageUtils.lookupMessage("player.toolbar.info.tooltip"));

          String helpOnlineURL = MessageUtils.lookupMessage("player.online.help.url");
          PlayerOpenBrowserAction goToHelpOnline = new PlayerOpenBrowserAction(helpOnlineURL);
          helpButton = new JButton();
          helpButton.setAction(goToHelpOnline);
          helpButton.setFocusable(false);
          helpButton.setIcon(TINspireWebResources.getPlayerIcon("help16.png"));
          helpButton.setBorderPainted(false);
          helpButton.setOpaque(false);
          helpButton.setToolTipText(MessageUtils.lookupMessage("player.toolbar.help.tooltip"));
          PlayerOpenBrowserAction goToEdTech = new PlayerOpenBrowserAction(link);
          learnButton = new JButton();
          learnButton.setAction(goToEdTech);
          learnButton.setFocusable(false);
          learnButton.setIcon(TINspireWebResources.getPlayerIcon("learnmore.png"));
          learnButton.setBorderPainted(false);
          learnButton.setOpaque(false);
          learnButton.setToolTipText(MessageUtils.lookupMessage("player.toolbar.learn.tooltip"));

          poweredBar = new JToolBar("Toolbar",SwingConstants.HORIZONTAL);
          poweredBar.setFloatable(false);
          poweredBar.setBackground(bottomBarColor);
          poweredBar.add(Box.createHorizontalStrut(10));
          poweredBar.add(infoButton);
          poweredBar.add(helpButton);
          poweredBar.add(learnButton);
          poweredBar.add( Box.createHorizontalGlue());
          poweredBar.add( poweredPanel);
          poweredBar.add( Box.createHorizontalStrut(8));
          poweredBar.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, new Color(204,0,0)));
          return poweredBar;
      }


    public static File getDocument() {
      return document;
    }

    public static void setDocument(File document) {
      PlayerApplet.document = document;
    }

    public static Application getPlayer() {
      return player;
    }

    /**
     * With no document, the document actions and both undo and redo are disabled. With a document,
     * only save, print and share are enabled, and undo and redo are left to setUndoState and
     * setRedoState.
     */
    public static void updateToolbar() {
          if (getDocument() == null) {
            saveButton.setEnabled(false);
            printButton.setEnabled(false);
            shareButton.setEnabled(false);

            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
          }
          else {            
            saveButton.setEnabled(true);
            printButton.setEnabled(true);
            shareButton.setEnabled(true);
          }
      }

      public static boolean isUndoAvailable() {
          return undoButton.isEnabled();
      }

      /**
       * Ignored while the player is disabled, so the state saved by setPlayerEnabled(false) is the
       * one restored. The button is only touched when its state actually changes.
       */
      public static void setUndoState(boolean undoState) {
      	if(isPlayerEnabled)
      		if(undoButton.isEnabled() != undoState)
      			undoButton.setEnabled(undoState);
      }

      public static void setRedoState(boolean redoState) {
      	if(isPlayerEnabled)
      		if(redoButton.isEnabled() != redoState)
      			redoButton.setEnabled(redoState);
      }

      /**
       * A null or empty value is ignored and the previous version is kept.
       */
      public static void setVersion(String version) {
  		if (version != null && !"".equals(version)) {
  			PlayerApplet.version = version;
  		}
  	}

    public static String getVersion() {
      return version;
    }

    public static String getFullVersionNumber() {
		return fullVersionNumber;
	}

	public static void setFullVersionNumber(String fullVersionNumber) {
		if (fullVersionNumber != null && !"".equals(fullVersionNumber)) {
			PlayerApplet.fullVersionNumber = fullVersionNumber;
		}
	}

	public static void setDownloadLib(boolean downloadLib) {
		PlayerApplet.downloadLib = downloadLib;
	}

	public static boolean isDownloadLib() {
		return downloadLib;
	}

	public static void setLoadNativeCodeFile(boolean loadNativeCodeFile) {
		PlayerApplet.loadNativeCodeFile = loadNativeCodeFile;
	}

	public static boolean isLoadNativeCodeFile() {
		return true;
	}

	public static void setLoadDynamicLib(boolean loadDynamicLib) {
		PlayerApplet.loadDynamicLib = loadDynamicLib;
	}

	public static boolean isLoadDynamicLib() {
		return loadDynamicLib;
	}

	/**
	 * Each call builds a new frame with the player icon and replaces the static reference.
	 */
	public static JFrame getParentFrame() {
        playerFrame = new JFrame();
        playerFrame.setIconImage(TINspireWebResources.getIcon("playerlogo.png"));
        return playerFrame;
    }

    /**
     * Disable and enable calls are expected to alternate. A second disable in a row would record
     * the already-disabled undo and redo states, and enabling would then restore them as off.
     */
    public static void setPlayerEnabled(boolean b){

        if (!b) {
        	isUndoButtonEnabled = undoButton.isEnabled();
        	isRedoButtonEnabled = redoButton.isEnabled();
        	undoButton.setEnabled(b);
        	redoButton.setEnabled(b);        	
        } else {
        	LOG.info("undoButton was unabled: " + isUndoButtonEnabled);
        	LOG.info("redoButton was unabled: " + isRedoButtonEnabled);
        	undoButton.setEnabled(isUndoButtonEnabled);
        	redoButton.setEnabled(isRedoButtonEnabled);        	        	
        }

        // The flag is updated after undo and redo are handled, so setUndoState and setRedoState
        // start ignoring or accepting updates from this point on.
        isPlayerEnabled = b;
        openButton.setEnabled(b);
        saveButton.setEnabled(b);
        shareButton.setEnabled(b);
        printButton.setEnabled(b);
        resetButton.setEnabled(b);
        collaps.setEnabled(b);

        // Hides the document area itself while the player is disabled, and shows it again when
        // enabled.
        cardPanel.setVisible(b);
        infoButton.setEnabled(b);

    }

    /**
     * Disabling turns off every control. Enabling turns back on only open, reset, the collapse
     * strip, info, help and learn. Save, share, print, undo and redo stay off for updateToolbar
     * and the undo and redo setters to decide.
     */
    private void setPlayerUIReady(boolean b)
    {

    	openButton.setEnabled(b);

    	if(!b)
    		saveButton.setEnabled(b);

    	if(!b)
    		shareButton.setEnabled(b);

    	if(!b)
    		printButton.setEnabled(b);

    	if(!b)
    		undoButton.setEnabled(b);

    	if(!b)
    		redoButton.setEnabled(b);

     	resetButton.setEnabled(b);
    	collaps.setEnabled(b);
    	infoButton.setEnabled(b);

    	helpButton.setEnabled(b);
    	learnButton.setEnabled(b);

    	// darker and brighter use a factor of 0.7 with integer truncation, so a round trip lands
    	// close to the start, not exactly on it. The toolbar's red 232 becomes 162, then 231, and
    	// the bottom bar's red 94 becomes 134, then 93.
    	if(!b){
    		toolbar.setBackground(toolbar.getBackground().darker());
    		poweredBar.setBackground(poweredBar.getBackground().brighter());
    		poweredBar.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, new Color(204,0,0).darker()));
    	}else{
    		toolbar.setBackground(toolbar.getBackground().brighter());
    		poweredBar.setBackground(poweredBar.getBackground().darker());
    		poweredBar.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, new Color(204,0,0)));
    	}
    }
  private void setRejectPanel() {
		JPanel rejectPanel = new JPanel();
		rejectPanel.setLayout(new BorderLayout());
		rejectPanel.setBackground(Color.white);
		JPanel mainPanel = new JPanel();
		mainPanel.setBackground(Color.white);
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.setBorder(new EmptyBorder(15, 15, 10, 10));
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(Color.white);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

		rejectPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 5, 0, new Color(204, 0, 0)));

		JLabel iconWarning = new JLabel(TINspireWebResources.getPlayerIcon("error.png"));
		JLabel title = new JLabel("<html><font size='4'>"
				+ MessageUtils.lookupMessage("player.eula.reject.title") + "</font></html>");
		JLabel message = new JLabel("<html>" + MessageUtils.lookupMessage("player.eula.reject.message") + "</html>");
		Font f = message.getFont();
		// XOR with BOLD flips the bold bit, so a bold default label font becomes plain and a plain
		// one becomes bold.
		message.setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));
		JLabel visitTI = new JLabel("<html>" + MessageUtils.lookupMessage("player.eula.reject.visit") + "</html>");
		// Fills the "{0}" placeholder with the underlined link text. The whole label opens the
		// link when clicked.
		visitTI.setText(visitTI.getText().replaceAll("\\{0\\}",
				"<font color='#000099'><u>" + link + "</u></font>"));
		visitTI.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		MouseListener labelAction = new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				try {
					new PlayerOpenBrowserAction(link).execute();
				} catch (Exception exc) {
					LOG.log(Level.WARNING, "Cannot open browser in: {0}", link);
				}
			}
		};
		visitTI.addMouseListener(labelAction);
		f = visitTI.getFont();
		visitTI.setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));

		JButton backButton = new JButton(MessageUtils.lookupMessage("player.eula.reject.back.button"));
		backButton.setHorizontalAlignment(SwingConstants.RIGHT);
		// Going back rebuilds the license panel and adds listeners to the current OK and reject
		// buttons, so accepting from there follows the same path as the first time.
		backButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setContentPane(PlayerEULA.showEULA());
				addEULAListeners();
				SwingUtilities.updateComponentTreeUI(PlayerApplet.this);
			}
		});

		mainPanel.add(iconWarning);
		mainPanel.add(Box.createVerticalStrut(4));
		mainPanel.add(title);
		mainPanel.add(Box.createVerticalStrut(4));
		mainPanel.add(message);
		mainPanel.add(Box.createVerticalStrut(20));
		mainPanel.add(visitTI);
		buttonPanel.add(Box.createVerticalStrut(50));
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(backButton);
		buttonPanel.add(Box.createHorizontalStrut(20));

		rejectPanel.add(mainPanel, BorderLayout.CENTER);
		rejectPanel.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(rejectPanel);
		SwingUtilities.updateComponentTreeUI(this);
	}

  private void addEULAListeners() {
		// Acceptance records a user property and saves the license first, and only then
		// initializes resources and builds the player. This matches the else branch of
		// buildPlayer.
		PlayerEULA.okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				UserPropertyManagement.setUserProperty("lcnf", "acp");
				PlayerEULA.saveLicense();
				initResources();
				initPlayer();
			}
		});

		PlayerEULA.rejectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setRejectPanel();
			}
		});
	}

    public static void setBackwardCompatibility(boolean backwardCompatibility) {
		PlayerApplet.backwardCompatibility = backwardCompatibility;
	}

	public static boolean isBackwardCompatibility() {
		return backwardCompatibility;
	}

	/**
	 * Synchronized so that overlapping calls do not race on the docs cache and the static
	 * document. Any exception or error thrown inside is logged, and the Boolean result is
	 * discarded.
	 */
	public synchronized void openDocument(final String url, final int cardid) {

		try {
			// doPrivileged makes the download and file checks run under this code's own
			// permissions rather than those of its callers.
			AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
				@Override
				public Boolean run() {
					// Only a URL not already cached is checked against the codebase origin and
					// downloaded into the temp folder. A cached URL reuses its earlier file.
					if (!docs.containsKey(url)) {					
						if (url != null && !"".equals(url)) {
							if (!isCodebaseOrigin(url)) {
								LOG.log(Level.WARNING, "Refused a document from another site than the player's: {0}", url);
								PlayerApplication.showDocumentError();
								return false;
							}
							String nspireFile = "";
							final String fileName = PlayerUtilities.getNspireFileName(url);
							IResourceLoaderHelper resourceLoader = PlayerApplication.getResourceLoader();

							LOG.log(Level.INFO, "Downloading document: {0} ", url);
							nspireFile = resourceLoader.fileCopy(url, resourceLoader.getTempResourcePath() + fileName);
							document = new File(nspireFile);
							docs.put(url, document);
						}
					} else {	
						document = docs.get(url);
					}

					// The document must be an existing regular file. Otherwise an error dialog is
					// shown and the method returns false.
					if (document.exists() && document.isFile()) {
						LOG.log(Level.FINEST, "Attempting to load file from temp later on: {0} ",document);

						docPresent  = true;
						// Only a positive card number is stored. A value of zero or less clears
						// the card flag and leaves cardId unchanged.
						isCardIdParameter = cardid > 0;

						if(isCardIdParameter)
							cardId = cardid;

						// The actual open and the document URL update are queued on the event
						// thread, so this method returns before the document has loaded.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								getPlayer().getDocumentApp().openDocument(document);
								PlayerUtilities.setDocumentURL(url);
								LOG.log(Level.INFO, "Document opened: {0}", document);	
							}
						});							

						return true;
					} else {
						JOptionPane.showMessageDialog(null, 
						MessageUtils.lookupMessage("player.open.error.originalFile"),
						MessageUtils.lookupMessage("player.open.error.originalFile.title"), 
						JOptionPane.ERROR_MESSAGE);						
					}
					return false;
				}
			});
		} catch (Exception e) {
				LOG.log(Level.WARNING, "Exception trying to open document", e);
		} catch (Throwable e) {
				LOG.log(Level.WARNING, "Exception trying to open document", e);
		} 
	}

    /**
     * @return true when the URL, relative to the codebase, has the codebase's scheme, host and port
     */
    private boolean isCodebaseOrigin(String url) {
        try {
            URL codebase = getCodeBase();
            URL source = new URL(codebase, url);
            return source.getProtocol().equalsIgnoreCase(codebase.getProtocol())
                    && source.getHost().equalsIgnoreCase(codebase.getHost())
                    && (source.getPort() == -1 ? source.getDefaultPort() : source.getPort())
                        == (codebase.getPort() == -1 ? codebase.getDefaultPort() : codebase.getPort());
        } catch (MalformedURLException e) {
            // Text that cannot form a URL is treated as coming from another origin.
            return false;
        }
    }

    /**
     * Runs on the event thread and waits: Java Web Start calls init() there already.
     */
    private static void invokeOnEventThread(Runnable runnable) throws Exception {
        // Runs the task directly when already on the event thread, because invokeAndWait throws an
        // Error if called from that thread.
        if (SwingUtilities.isEventDispatchThread())
            runnable.run();
        else
            SwingUtilities.invokeAndWait(runnable);
    }

    private void setWebStartPlayerResizable(boolean isResizable){
    	
        // Climbs to the top ancestor. Only a Frame at the top is kept and made resizable.
        Component parent = getParent();
        	while (parent.getParent() != null)
      	      parent = parent.getParent();
        	
        if (parent instanceof Frame)  rootAppletComponent = (Frame)parent;

        if (rootAppletComponent != null) {
	      rootAppletComponent.setResizable(isResizable);	
	      if(!PlayerUtilities.isPlayerRunningAsApplet())
	    	  rootAppletComponent.setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));	          
        }        
    }       
}
