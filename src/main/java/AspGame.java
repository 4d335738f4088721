/*
 * Runs the whole game inside one Swing frame. A zero-delay Swing Timer fires Listener, which waits
 * until at least 16 ms have passed, caps the step at 100 ms and calls tick. tick dispatches on
 * mode to the menu, story or battle routine. Each routine draws into the off-screen image through
 * the shared Graphics2D g and ends with paintAll, which copies that image onto the frame's
 * two-buffer strategy. The input handler classes only set flags and mouse coordinates; tick lets
 * the current routine read them and then clears the one-shot flags, so a click or key press is
 * acted on in a single tick. Code that starts a battle builds a fresh Battle in the static field
 * b, fills its squad lists and usually calls save, and the battle menu's Restart entry later calls
 * b.reload.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.Timer;

/** Asp Game
 */
public class AspGame extends JFrame {
    
    // program performance varialbles
    long times = 0; // counts how many times the listener executed since the last fps update
    /**
     * Recomputed by Listener every ten ticks as ticks per second over the wall-clock span since
     * the previous update.
     */
    double fps = 0; // fps of program
    /**
     * All mode routines draw here through g, and paintAll copies the finished picture to the
     * screen, so a frame only appears once it is fully drawn.
     */
    private BufferedImage image; // image that will be drawn onto the screen -- double-buffering
    /**
     * Replaced with a new Battle whenever a battle starts; the update, drawing and battle-menu
     * code all read this one shared instance.
     */
    public static Battle b = new Battle();  // instance to store all symbolic game info in
    /**
     * A zero delay makes the timer fire as often as Swing allows, so Listener paces the game
     * itself by spinning until 16 ms have passed.
     */
    public Timer t = new Timer(0,new Listener()); // the Timer
    /**
     * Created once in the constructor from image; its font, colour and stroke carry over from call
     * to call, so each drawing routine sets what it needs before drawing.
     */
    public Graphics2D g;

    // player input variables
    int mouseX = 400; // the x-coordinate of the mouse, from 0 to sizeRight
    /**
     * Written only by MouseMotionHandler, in frame coordinates, and starts at the frame centre
     * until the mouse first moves; the menus test only mouseY, while waypoints, selection and
     * hover tests use both.
     */
    int mouseY = 300; // the y-coordinate of the mouse, from 0 to sizeTop
    public Color myPurple = new Color(0.5f, 0f, 0.5f); // the menu text color
    /**
     * Set when the button is released and cleared at the end of tick, so a menu item or waypoint
     * reacts to one click during one tick only.
     */
    public boolean leftClicked = false; // if the left mouse button was clicked
    public boolean rightClicked = false; // if the right mouse button was clicked
    /**
     * Unlike the click flags these stay true for as long as the button is held; calcBattle reads
     * rightMousePressed to open the squad info panel.
     */
    public boolean leftMousePressed = false; // if the left mouse button is down (clicked and held)
    public boolean rightMousePressed = false; // if the right mouse button is down (clicked and held)
    /**
     * One-shot like the click flags: KeyInputHandler sets them and tick clears them after the mode
     * routine has run.
     */
    public boolean deleteTyped = false; // if the backspace key was pressed
    public boolean rightTyped = false; // if the right-arrow key was pressed
    public boolean leftTyped = false; // if the left-arrow key was pressed
    public boolean spaceTyped = false; // if the space key was pressed
    public boolean escapeTyped = false; // if the escape key was pressed
    /**
     * 0 means no tutorial is running; 1 to 5 are the steps that calcBattle and displayBattle
     * switch on, and step 5 sets it back to 0 when it returns to the menu.
     */
    public int tutorial = 0; // stores what part of the tutorial the user is on
    /**
     * Set by calcBattle when the turn timer runs out; the tutorial switch reads it on the next
     * tick to advance a step, and calcBattle then clears it.
     */
    public boolean turnOver = false; // if time has run out
    
    // display variables
    public boolean battleMenu = false; // if the battle menu should be displayed
    /**
     * Holds b.paused from the moment Escape opened the battle menu, so that Back can restore the
     * same state.
     */
    public boolean pausedSaved = false;
    /**
     * calcBattle resets it to MENU each tick and then overwrites it with DEFEAT or VICTORY when
     * one side has no squads left; the Back entry is shown and clickable only while it reads MENU.
     */
    public String title = "MENU"; // the title of the battle menu
    public boolean campaign = false; // if the current game is in campaign mode -- the program will return mode to STORY on win
    /**
     * Turned on while the right button is held near the selected squad during a pause, and turned
     * off on a paused tick with the button up.
     */
    public boolean displaySquadInfo = false; // if the info of a particular squad should be displayed
    /**
     * Top-left corner of the 100 by 150 info panel; calcBattle fixes it when the panel opens,
     * clamped so the panel stays inside the screen width.
     */
    public int displaySquadX = 0; // where to display the squads info image
    public int displaySquadY = 0;
    public int sizeRight = 800; // the size of the right side, or x-coordinates
    public int sizeTop = 600; // the size of the top, or y-coordinates
    /**
     * Index into b.pSquads of the selected squad; calcBattle wraps it around both ends of the list
     * and shifts it when a squad at or before it is removed.
     */
    public int currentSquadNum = 0;
    public JFrame fm;
    /**
     * Metrics for the 20-point bold Serif font set in the constructor; displayBattle sets that
     * same font before it uses these metrics to centre waypoint numbers.
     */
    public FontMetrics fontmet;
    
    // symbols and images
    public enum Mode { MAINMENU, STORY, BATTLE } // which mode, aka the overall state [MAINMENU, STORY, BATTLE]
    /**
     * tick dispatches on this value on every timer event, so changing it takes effect on the next
     * tick.
     */
    public Mode mode = Mode.MAINMENU;
    public enum StoryScene { STORY11, STORY12, STORY13, STORY21, STORY31, STORY41, STORY51, STORY61 } // the story progression
    /**
     * Names the next story screen to show; each story screen that launches a battle moves this on
     * to the following screen, so winning a campaign battle brings up the next part of the story.
     */
    public StoryScene scene = StoryScene.STORY11;
    public enum MenuScreen { TITLE, MAINMENU, GAMEINFO, CREDITS, SKIRMISH } // the menu screens
    /**
     * Read only while mode is MAINMENU; tickMenu draws the current screen and handles its clicks.
     * The game starts on the title screen, and one click moves to the main menu.
     */
    public MenuScreen screen = MenuScreen.TITLE;
    /**
     * Each buffer is allocated at its final size here and filled by initImages; a loaded picture
     * larger than its buffer is cut off at the edges, and a smaller one leaves the rest black, or
     * transparent in the ARGB buffers.
     */
    public BufferedImage background = new BufferedImage(800,600,BufferedImage.TYPE_INT_RGB); // the background
    public BufferedImage background1 = new BufferedImage(200,200,BufferedImage.TYPE_INT_RGB);
    public BufferedImage background2 = new BufferedImage(200,200,BufferedImage.TYPE_INT_RGB);
    public BufferedImage background3 = new BufferedImage(200,200,BufferedImage.TYPE_INT_RGB);
    public BufferedImage background4 = new BufferedImage(200,200,BufferedImage.TYPE_INT_RGB);
    public BufferedImage background5 = new BufferedImage(200,200,BufferedImage.TYPE_INT_RGB);
    public BufferedImage background6 = new BufferedImage(200,200,BufferedImage.TYPE_INT_RGB);
    public BufferedImage background7 = new BufferedImage(200,200,BufferedImage.TYPE_INT_RGB);
    public BufferedImage background8 = new BufferedImage(200,200,BufferedImage.TYPE_INT_RGB);
    public BufferedImage background9 = new BufferedImage(200,200,BufferedImage.TYPE_INT_RGB);
    public BufferedImage background10 = new BufferedImage(200,200,BufferedImage.TYPE_INT_RGB);
    public BufferedImage background11 = new BufferedImage(200,200,BufferedImage.TYPE_INT_RGB);
    public BufferedImage background12 = new BufferedImage(200,200,BufferedImage.TYPE_INT_RGB);
    public BufferedImage menu = new BufferedImage(800,600,BufferedImage.TYPE_INT_RGB); // main menu image
    public BufferedImage titlescreen = new BufferedImage(800,600,BufferedImage.TYPE_INT_RGB); // title screen image
    public BufferedImage gameinfo = new BufferedImage(800,600,BufferedImage.TYPE_INT_RGB); // game info
    public BufferedImage credits = new BufferedImage(800,600,BufferedImage.TYPE_INT_RGB); // credits image
    /**
     * The story screens are full 800 by 600 pictures that tickStory draws at the origin, one per
     * StoryScene value.
     */
    public BufferedImage story11 = new BufferedImage(800,600,BufferedImage.TYPE_INT_RGB); // story11
    public BufferedImage story12 = new BufferedImage(800,600,BufferedImage.TYPE_INT_RGB); // story12
    public BufferedImage story13 = new BufferedImage(800,600,BufferedImage.TYPE_INT_RGB); // story13
    public BufferedImage story21 = new BufferedImage(800,600,BufferedImage.TYPE_INT_RGB); // story21
    public BufferedImage story31 = new BufferedImage(800,600,BufferedImage.TYPE_INT_RGB); // story31
    public BufferedImage story41 = new BufferedImage(800,600,BufferedImage.TYPE_INT_RGB); // story41
    public BufferedImage story51 = new BufferedImage(800,600,BufferedImage.TYPE_INT_RGB); // story51
    public BufferedImage story61 = new BufferedImage(800,600,BufferedImage.TYPE_INT_RGB); // story61
    public BufferedImage crosshair = new BufferedImage(32,32,BufferedImage.TYPE_INT_ARGB); // crosshair
    /**
     * ARGB buffers keep the transparency of the sprite pictures so ships can sit over the battle
     * background; squads receive these images as their shipImage.
     */
    public BufferedImage pFighterImg = new BufferedImage(15,15,BufferedImage.TYPE_INT_ARGB); // player
    public BufferedImage pScramblerImg = new BufferedImage(10,10,BufferedImage.TYPE_INT_ARGB); // player
    public BufferedImage pBomberImg = new BufferedImage(15,15,BufferedImage.TYPE_INT_ARGB); // player
    public BufferedImage pResilientImg = new BufferedImage(20,20,BufferedImage.TYPE_INT_ARGB); // player
    /**
     * displayBattle centres a squad's sprite using squad.size, not the image's own width, so these
     * dimensions have to equal the size each squad type uses for the sprite to sit centred.
     */
    public BufferedImage pAspImg = new BufferedImage(50,50,BufferedImage.TYPE_INT_ARGB); // player
    public BufferedImage eFighterImg = new BufferedImage(15,15,BufferedImage.TYPE_INT_ARGB); // enemy fighter
    public BufferedImage eBomberImg = new BufferedImage(20,20,BufferedImage.TYPE_INT_ARGB); // enemy bomber
    public BufferedImage eEliteImg = new BufferedImage(20,20,BufferedImage.TYPE_INT_ARGB); // enemy elite
    public BufferedImage eStationImg = new BufferedImage(40,40,BufferedImage.TYPE_INT_ARGB); // enemy station
    public BufferedImage eCannonImg = new BufferedImage(40,40,BufferedImage.TYPE_INT_ARGB); // enemy cannon
    /**
     * displayBattle centres each shot image on the shot's position using shot.size, so a shot
     * image sized differently from its shot is drawn off-centre.
     */
    public BufferedImage pBombImg = new BufferedImage(10,10,BufferedImage.TYPE_INT_ARGB); // player bomb
    public BufferedImage pShotImg = new BufferedImage(5,5,BufferedImage.TYPE_INT_ARGB); // player shot
    public BufferedImage eShotImg = new BufferedImage(5,5,BufferedImage.TYPE_INT_ARGB); // enemy shot
    public BufferedImage eBombImg = new BufferedImage(10,10,BufferedImage.TYPE_INT_ARGB); // enemy bomb
    public BufferedImage eShellImg = new BufferedImage(10,10,BufferedImage.TYPE_INT_ARGB); // enemy shell
    /**
     * Particle drawing centres these with the fixed sizes 20, 5 and 50, which equal the buffer
     * sizes declared here.
     */
    public BufferedImage explosionSmallImg = new BufferedImage(20,20,BufferedImage.TYPE_INT_ARGB);
    public BufferedImage explosionLargeImg = new BufferedImage(50,50,BufferedImage.TYPE_INT_ARGB);
    public BufferedImage bloodSmallImg = new BufferedImage(20,20,BufferedImage.TYPE_INT_ARGB);
    public BufferedImage eDebris = new BufferedImage(5,5,BufferedImage.TYPE_INT_ARGB);
    public BufferedImage pDebris = new BufferedImage(5,5,BufferedImage.TYPE_INT_ARGB);

 
    /**
     * Created in the constructor once the frame is visible; paintAll draws through it on every
     * tick.
     */
    public static BufferStrategy strategy;
 
    // main method that launches the program
    public static void main(String[] args) throws Exception {
        // The constructor starts the Swing Timer, so the game keeps running on the event thread
        // after main returns.
        new AspGame();
    }
    
    /** Constructor for the AspGame class
     */
    public AspGame() throws Exception {
        super(); // create the Jframe
        this.setSize(sizeRight,sizeTop); // size of the JFrame
        this.setLocation(200,100); // location of frame on the screen
        this.setDefaultCloseOperation(EXIT_ON_CLOSE); // when user quits, expected behavior
        // The frame has to be visible, and so displayable, before createBufferStrategy can be
        // called on it below.
        this.setVisible(true); // lets the user see the JFrame
        
        // initialize or load objects
        this.createBufferStrategy(2);
        // Two buffers: paintAll draws into the back buffer and show puts it on screen.
        strategy = this.getBufferStrategy();
        this.addMouseListener(new MouseInputHandler());
        this.addMouseMotionListener(new MouseMotionHandler());
        this.addKeyListener(new KeyInputHandler());
        // Key events reach KeyInputHandler only while the frame has keyboard focus.
        this.setFocusable(true);
        this.requestFocusInWindow();
        // Images load before the timer starts, so the first tick already has every sprite; any
        // loading failure ends the program.
        this.initImages(); // initialize the program images
        // Fixed at 800 by 600, the same size as the full-screen pictures. setSize includes the
        // frame's borders, so the edges of this image fall under the title bar and borders.
        this.image = new BufferedImage(sizeRight,sizeTop,BufferedImage.TYPE_INT_RGB); // the off-screen image
        this.g = image.createGraphics();
        // These hints apply to everything drawn through g for the rest of the run, because g is
        // created only once.
        this.g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        this.g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        this.g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
        this.g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        this.g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        this.g.setRenderingHint(RenderingHints.KEY_DITHERING,RenderingHints.VALUE_DITHER_ENABLE);
        this.g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // fontmet below is taken while this font is set; the mode routines switch fonts freely but
        // displayBattle restores this one before it centres text with fontmet.
        this.g.setFont(new Font("Serif",Font.BOLD,20));
        this.fontmet = g.getFontMetrics();
        
        // start the program
        t.start(); // starts the Timer
    }
    
    /** Initializes the images
     */
    private void initImages() {
        // Each picture is drawn at the origin of its pre-sized buffer. getResource resolves the
        // path relative to this class's package, and a missing file makes ImageIO.read throw on
        // the null URL, which the catch below turns into an exit.
        try {
            background.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/background.png")),0,0,this); // background
            menu.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/menu.png")),0,0,this); // menu
            titlescreen.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/title.png")),0,0,this); // title
            credits.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/credits.png")),0,0,this); // credits
            gameinfo.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/gameinfo.png")),0,0,this); // gameinfo
            story11.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/story11.png")),0,0,this); // story11
            story12.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/story12.png")),0,0,this); // story12
            story13.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/story13.png")),0,0,this); // story13
            story21.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/story21.png")),0,0,this); // story21
            story31.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/story31.png")),0,0,this); // story31
            story41.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/story41.png")),0,0,this); // story41
            story51.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/story51.png")),0,0,this); // story51
            story61.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/story61.png")),0,0,this); // story61
            pScramblerImg.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/pscrambler.png")),0,0,this); // player
            pFighterImg.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/pfighter.png")),0,0,this); // player
            pBomberImg.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/pbomber.png")),0,0,this); // player
            pResilientImg.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/presiliant.png")),0,0,this); // player
            pAspImg.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/pasp.png")),0,0,this); // player
            eFighterImg.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/efighter.png")),0,0,this); // enemy fighter
            eBomberImg.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/eBomber.png")),0,0,this); // enemy bomber
            eEliteImg.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/eelite.png")),0,0,this); // enemy elite
            eStationImg.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/eStation.png")),0,0,this); // enemy station
            eCannonImg.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/eCannon.png")),0,0,this); // enemy cannon
            pBombImg.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/pBomb.png")),0,0,this); // player bomb
            pShotImg.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/pShot.png")),0,0,this); // player shot
            eBombImg.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/eBomb.png")),0,0,this); // enemy bomb
            eShotImg.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/eShot.png")),0,0,this); // enemy shot
            eShellImg.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/eShell.png")),0,0,this); // enemy shell
            explosionSmallImg.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/explosionsmall.png")),0,0,this); // explosion
            explosionLargeImg.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/explosionlarge.png")),0,0,this); // explosion
            bloodSmallImg.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/bloodsmall.png")),0,0,this); // blood
            pDebris.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/pDebris.png")),0,0,this); // debris
            eDebris.createGraphics().drawImage(ImageIO.read(getClass().getResource("assets/eDebris.png")),0,0,this); // debris
        } 
        catch (Exception e) {
            // Any failure, even partway down the list, stops the program with status 1, so the
            // game does not run with only some images filled in.
            System.out.println("Image Loading Error"); // tells the player that image loading failed
            System.exit(1); // terminate the program
        }
    }
    
    /** Paints the image on the screen 
     */
    public void paintAll() {
        // Standard BufferStrategy loop: repeat the copy while the contents were restored during
        // drawing, then show, and start over if the buffer was lost before it reached the screen.
        do {
            do {
                // The whole frame is a single image copy, so the mode routine must have finished
                // drawing into image before this is called.
                Graphics drawGraphics = strategy.getDrawGraphics();
                drawGraphics.drawImage(this.image,0,0,null);
                drawGraphics.dispose();
            } while (strategy.contentsRestored());
            strategy.show();
        } while (strategy.contentsLost());
    }
    
    /** Has all the time-spanning functions of the program
     *  elapsed: milliseconds since the last tick
     */
    private void tick(int elapsed) {
        // Dispatch first and clear afterwards: the routine for the current mode has to see this
        // tick's one-shot inputs before they are reset below.
        switch (mode) {
            case MAINMENU:
                tickMenu();
                break;
            case STORY:
                tickStory();
                break;
            case BATTLE:
                tickBattle(elapsed);
                break;
        }
        // The Swing Timer and the input handlers both run on the event thread, so no flag changes
        // partway through a tick, and a click that arrives between ticks is kept until the next
        // tick reads it.
        this.leftClicked = false; // reset input booleans after listener is finished
        this.rightClicked = false;
        this.leftTyped = false;
        this.rightTyped = false;
        this.deleteTyped = false;
        this.spaceTyped = false;
        this.escapeTyped = false;
    }
    
    // time-spanning function for main menu
    private void tickMenu() {
        // Each screen is redrawn into image and its clicks are handled in the same pass, so a
        // click acts on whatever the screen showed during that tick.
        switch (screen) {
            case TITLE:
                g.drawImage(titlescreen,0,0,this);
                // A left click anywhere in the frame leaves the title screen.
                if (leftClicked) {
                    screen = MenuScreen.MAINMENU;
                }
                break;
            case MAINMENU:
                // draw everything
                g.drawImage(menu,0,0,this); // draw the Mainmenu image
                // The font stays set on g after this screen is drawn, which is why every other
                // screen and the battle display set their own font before drawing text.
                this.g.setFont(new Font("SANS_SERIF",Font.BOLD,60));
                // A local that shadows the field, so centring uses the 60-point metrics; it is
                // refreshed below once the font drops to 40 points.
                FontMetrics fontmet = g.getFontMetrics();
                this.g.setColor(myPurple);
                // Text is centred on x = 400; for example, a string 200 pixels wide starts at 400
                // - 100 = 300.
                this.g.drawString("MENU",400-fontmet.stringWidth("MENU")/2,100);
                this.g.setFont(new Font("SANS_SERIF",Font.BOLD,40));
                fontmet = g.getFontMetrics();
                this.g.setColor(myPurple);
                // Each item owns a 45-pixel band of mouseY that ends 10 pixels past its baseline,
                // here 165 to 210 for the baseline at 200. Only mouseY is tested, so an item
                // reacts anywhere across the window's width.
                if (mouseY > 165 && mouseY < 210) {
                    this.g.setColor(Color.WHITE);
                    if (leftClicked) {
                        // Campaign play starts at the first story screen, and calcBattle checks
                        // campaign to send a won battle back to STORY.
                        mode = Mode.STORY;
                        campaign = true;
                        scene = StoryScene.STORY11;
                    }
                }
                this.g.drawString("Play Campaign",400-fontmet.stringWidth("Play Campaign")/2,200);
                this.g.setColor(myPurple);
                if (mouseY > 215 && mouseY < 260) {
                    this.g.setColor(Color.WHITE);
                    if (leftClicked) {
                        // Clearing campaign means a skirmish victory returns to the main menu and
                        // not to the story.
                        screen = MenuScreen.SKIRMISH;
                        campaign = false;
                    }
                }
                this.g.drawString("Skirmish",400-fontmet.stringWidth("Skirmish")/2,250);
                this.g.setColor(myPurple);
                if (mouseY > 265 && mouseY < 310) {
                    this.g.setColor(Color.WHITE);
                    if (leftClicked) {
                        screen = MenuScreen.GAMEINFO;
                    }
                }
                this.g.drawString("Game Info",400-fontmet.stringWidth("Game Info")/2,300);
                this.g.setColor(myPurple);
                if (mouseY > 315 && mouseY < 360) {
                    this.g.setColor(Color.WHITE);
                    if (leftClicked) {
                        // Tutorial step 1 builds its battle here; calcBattle builds each later
                        // step when the player clicks during a running turn or the turn runs out.
                        mode = Mode.BATTLE;
                        tutorial = 1;
                        b = new Battle();
                        b.eSquads.add(new eSquad(700,75,2,eBomberImg));
                        // Fixed start point and waypoint, so the first tutorial step plays the
                        // same way every time.
                        pSquad pSquad1 = new pSquad(100,525,2,Color.RED,pFighterImg);
                        pSquad1.waypoints.add(new Waypoint(650,100));
                        b.pSquads.add(pSquad1);
                    }
                }
                this.g.drawString("Tutorial",400-fontmet.stringWidth("Tutorial")/2,350);
                this.g.setColor(myPurple);
                if (mouseY > 365 && mouseY < 410) {
                    this.g.setColor(Color.WHITE);
                    if (leftClicked) {
                        screen = MenuScreen.CREDITS;
                        campaign = false;
                    }
                }
                this.g.drawString("Credits",400-fontmet.stringWidth("Credits")/2,400);
                this.g.setColor(myPurple);
                if (mouseY > 415 && mouseY < 460) {
                    this.g.setColor(Color.WHITE);
                    if (leftClicked) {
                        // Exits at once from the menu, in the middle of the tick.
                        System.exit(0);
                    }
                }
                this.g.drawString("Exit",400-fontmet.stringWidth("Exit")/2,450);
                break;
            // Uses the same 45-pixel bands as the main menu; every option except Back switches
            // mode to BATTLE through one of the start methods.
            case SKIRMISH:
                // draw everything
                g.drawImage(menu,0,0,this);
                this.g.setFont(new Font("SANS_SERIF",Font.BOLD,60));
                // This assigns the local declared in the MAINMENU case, because all cases of one
                // switch share a block scope; it is assigned here before use, so the field keeps
                // its own value.
                fontmet = g.getFontMetrics();
                this.g.setColor(myPurple);
                this.g.drawString("SKIRMISH",400-fontmet.stringWidth("SKIRMISH")/2,100);
                this.g.setFont(new Font("SANS_SERIF",Font.BOLD,40));
                FontMetrics fontmet2 = g.getFontMetrics();
                this.g.setColor(myPurple);
                if (mouseY > 165 && mouseY < 210) {
                    this.g.setColor(Color.WHITE);
                    if (leftClicked) {
                        // The argument is the point budget each side spends on squads, so 750,
                        // 1100 and 1500 give progressively larger armies.
                        this.startRandom(750);
                    }
                }
                this.g.drawString("Small Battle",400-fontmet2.stringWidth("Small Battle")/2,200);
                this.g.setColor(myPurple);
                if (mouseY > 215 && mouseY < 260) {
                    this.g.setColor(Color.WHITE);
                    if (leftClicked) {
                        this.startRandom(1100);
                    }
                }
                this.g.drawString("Standard Battle",400-fontmet2.stringWidth("Standard Battle")/2,250);
                this.g.setColor(myPurple);
                if (mouseY > 265 && mouseY < 310) {
                    this.g.setColor(Color.WHITE);
                    if (leftClicked) {
                        this.startRandom(1500);
                    }
                }
                this.g.drawString("Large Battle",400-fontmet2.stringWidth("Large Battle")/2,300);
                this.g.setColor(myPurple);
                if (mouseY > 315 && mouseY < 360) {
                    this.g.setColor(Color.WHITE);
                    if (leftClicked) {
                        // The Many and The Few both use a fixed 1500-point budget but fill the
                        // player side with a single squad type.
                        this.startMany();
                    }
                }
                this.g.drawString("The Many",400-fontmet2.stringWidth("The Many")/2,350);
                this.g.setColor(myPurple);
                if (mouseY > 365 && mouseY < 410) {
                    this.g.setColor(Color.WHITE);
                    if (leftClicked) {
                        this.startFew();
                    }
                }
                this.g.drawString("The Few",400-fontmet2.stringWidth("The Few")/2,400);
                this.g.setColor(myPurple);
                if (mouseY > 415 && mouseY < 460) {
                    this.g.setColor(Color.WHITE);
                    if (leftClicked) {
                        screen = MenuScreen.MAINMENU;
                    }
                }
                this.g.drawString("Back",400-fontmet2.stringWidth("Back")/2,450);
                break;
            case GAMEINFO:
                g.drawImage(gameinfo,0,0,this);
                // Game info and credits are single pictures, and a click anywhere returns to the
                // main menu.
                if (leftClicked) {
                    screen = MenuScreen.MAINMENU;
                }
                break;
            case CREDITS:
                g.drawImage(credits,0,0,this);
                if (leftClicked) {
                    screen = MenuScreen.MAINMENU;
                }
                break;
        }
        paintAll(); // show the image
    }
    
    // adds p ships to random starts
    private void randomAddpSquad(int i, Color color) {
        // Types 1 to 5 pick the squad kind and its sprite. Math.random()*700+50 truncated gives x
        // from 50 to 749, and y falls between 500 and 549, near the bottom edge; any other type
        // adds nothing.
        switch (i) {
            case 1:
                b.pSquads.add(new pSquad((int)(Math.random()*700+50),(int)(Math.random()*50+500),1,color,pScramblerImg));
                break;
            case 2:
                b.pSquads.add(new pSquad((int)(Math.random()*700+50),(int)(Math.random()*50+500),2,color,pFighterImg));
                break;
            case 3:
                b.pSquads.add(new pSquad((int)(Math.random()*700+50),(int)(Math.random()*50+500),3,color,pBomberImg));
                break;
            case 4:
                b.pSquads.add(new pSquad((int)(Math.random()*700+50),(int)(Math.random()*50+500),4,color,pResilientImg));
                break;
            case 5:
                b.pSquads.add(new pSquad((int)(Math.random()*700+50),(int)(Math.random()*50+500),5,color,pAspImg));
                break;
        }
    }
    
    // adds e ships to random starts
    private void randomAddeSquad(int i) {
        // Enemy squads start near the top: x from 50 to 749 and y from 50 to 99, except types 4
        // and 5, which start lower with y from 150 to 199. Any other type adds nothing.
        switch (i) {
            case 1:
                b.eSquads.add(new eSquad((int)(Math.random()*700+50),(int)(Math.random()*50+50),1,eFighterImg));
                break;
            case 2:
                b.eSquads.add(new eSquad((int)(Math.random()*700+50),(int)(Math.random()*50+50),2,eBomberImg));
                break;
            case 3:
                b.eSquads.add(new eSquad((int)(Math.random()*700+50),(int)(Math.random()*50+50),3,eEliteImg));
                break;
            case 4:
                b.eSquads.add(new eSquad((int)(Math.random()*700+50),(int)(Math.random()*50+150),4,eStationImg));
                break;
            case 5:
                b.eSquads.add(new eSquad((int)(Math.random()*700+50),(int)(Math.random()*50+150),5,eCannonImg));
                break;
        }
    }
    
    // starts with a random set of units
    private void startRandom(int points) {
        // Both sides get the same budget and spend it separately, so the armies match in cost but
        // not in makeup.
        int pPoints = points;
        int ePoints = points;
        this.mode = Mode.BATTLE;
        this.scene = StoryScene.STORY11;
        b = new Battle();
        // Colour queue: each new squad takes the front colour and puts a twice-darkened copy at
        // the back. After eight squads the first colour comes round again, for example red returns
        // as a darker red for the ninth squad.
        LinkedList<Color> list = new LinkedList<Color>();
        list.add(Color.RED);
        list.add(Color.GREEN);
        list.add(Color.BLUE);
        list.add(Color.YELLOW);
        list.add(Color.GRAY);
        list.add(Color.CYAN);
        list.add(Color.MAGENTA);
        list.add(Color.ORANGE);
        // Each pass draws one of five equally likely types; a draw the remaining budget cannot pay
        // for adds nothing and the loop simply draws again. The loop stops once the budget no
        // longer exceeds one scrambler's cost, so a leftover exactly equal to that cost is not
        // spent.
        while (pPoints > pScrambler.svalue) {
            double random = Math.random();
            if (random < .2) {
                if (pPoints >= pScrambler.svalue) {
                    pPoints -= pScrambler.svalue;
                    Color c = list.removeFirst();
                    list.addLast(c.darker().darker());
                    randomAddpSquad(1,c);
                }
            }
            else if (random < .4) {
                if (pPoints >= pFighter.svalue) {
                    pPoints -= pFighter.svalue;
                    Color c = list.removeFirst();
                    list.addLast(c.darker().darker());
                    randomAddpSquad(2,c);
                }
            }
            else if (random < .6) {
                if (pPoints >= pBomber.svalue) {
                    pPoints -= pBomber.svalue;
                    Color c = list.removeFirst();
                    list.addLast(c.darker().darker());
                    randomAddpSquad(3,c);
                }
            }
            else if (random < .8) {
                if (pPoints >= pResilient.svalue) {
                    pPoints -= pResilient.svalue;
                    Color c = list.removeFirst();
                    list.addLast(c.darker().darker());
                    randomAddpSquad(4,c);
                }
            }
            else {
                if (pPoints >= pAsp.svalue) {
                    pPoints -= pAsp.svalue;
                    Color c = list.removeFirst();
                    list.addLast(c.darker().darker());
                    randomAddpSquad(5,c);
                }
            }
        }
        // The enemy side spends its budget the same way, with the fighter cost as the stopping
        // threshold. The five bands add types 1, 3, 2, 5 and 4 in that order, matching
        // randomAddeSquad's numbering.
        while (ePoints > eFighter.svalue) {
            double random = Math.random();
            if (random < .2) {
                if (ePoints >= eFighter.svalue) {
                    ePoints -= eFighter.svalue;
                    randomAddeSquad(1);
                }
            }
            else if (random < .4) {
                if (ePoints >= eElite.svalue) {
                    ePoints -= eElite.svalue;
                    randomAddeSquad(3);
                }
            }
            else if (random < .6) {
                if (ePoints >= eBomber.svalue) {
                    ePoints -= eBomber.svalue;
                    randomAddeSquad(2);
                }
            }
            else if (random < .8) {
                if (ePoints >= eCannon.svalue) {
                    ePoints -= eCannon.svalue;
                    randomAddeSquad(5);
                }
            }
            else {
                if (ePoints >= eStation.svalue) {
                    ePoints -= eStation.svalue;
                    randomAddeSquad(4);
                }
            }
        }
        // Called once every squad is placed; the battle menu's Restart entry calls b.reload.
        b.save();
    }
    
    // starts with swarm of units
    private void startMany() {
        // Player squads are all scramblers, so the number of player squads depends only on the
        // scrambler cost, while the enemy side is drawn at random as in startRandom.
        int pPoints = 1500;
        int ePoints = 1500;
        this.mode = Mode.BATTLE;
        this.scene = StoryScene.STORY11;
        LinkedList<Color> list = new LinkedList<Color>();
        list.add(Color.RED);
        list.add(Color.GREEN);
        list.add(Color.BLUE);
        list.add(Color.YELLOW);
        list.add(Color.GRAY);
        list.add(Color.CYAN);
        list.add(Color.MAGENTA);
        list.add(Color.ORANGE);
        b = new Battle();
        // Only scramblers are bought, so the inner check always passes, and each pass adds one
        // squad with the next colour from the queue.
        while (pPoints > pScrambler.svalue) {
            if (pPoints >= pScrambler.svalue) {
                pPoints -= pScrambler.svalue;
                Color c = list.removeFirst();
                list.addLast(c.darker().darker());
                randomAddpSquad(1,c);
            }
        }
        // Same weighted enemy draw as startRandom, stopping once the budget no longer exceeds one
        // fighter's cost.
        while (ePoints > eFighter.svalue) {
            double random = Math.random();
            if (random < .2) {
                if (ePoints >= eFighter.svalue) {
                    ePoints -= eFighter.svalue;
                    randomAddeSquad(1);
                }
            }
            else if (random < .4) {
                if (ePoints >= eElite.svalue) {
                    ePoints -= eElite.svalue;
                    randomAddeSquad(3);
                }
            }
            else if (random < .6) {
                if (ePoints >= eBomber.svalue) {
                    ePoints -= eBomber.svalue;
                    randomAddeSquad(2);
                }
            }
            else if (random < .8) {
                if (ePoints >= eCannon.svalue) {
                    ePoints -= eCannon.svalue;
                    randomAddeSquad(5);
                }
            }
            else {
                if (ePoints >= eStation.svalue) {
                    ePoints -= eStation.svalue;
                    randomAddeSquad(4);
                }
            }
        }
        b.save();
    }
    
    // starts with a few queen squads against a random enemy force
    private void startFew() {
        // Same 1500-point budgets as The Many, but the player side is bought entirely as queen
        // squads.
        int pPoints = 1500;
        int ePoints = 1500;
        this.mode = Mode.BATTLE;
        this.scene = StoryScene.STORY11;
        b = new Battle();
        LinkedList<Color> list = new LinkedList<Color>();
        list.add(Color.RED);
        list.add(Color.GREEN);
        list.add(Color.BLUE);
        list.add(Color.YELLOW);
        list.add(Color.GRAY);
        list.add(Color.CYAN);
        list.add(Color.MAGENTA);
        list.add(Color.ORANGE);
        // Uses >= so that the last queen is bought even when exactly its cost remains; the number
        // of queens is 1500 divided by the queen cost, rounded down.
        while (pPoints >= pAsp.svalue) {
            if (pPoints >= pAsp.svalue) {
                pPoints -= pAsp.svalue;
                Color c = list.removeFirst();
                list.addLast(c.darker().darker());
                randomAddpSquad(5,c);
            }
        }
        // Here >= is used, so a leftover exactly equal to the fighter cost is still spent, whereas
        // startRandom and startMany stop short of it.
        while (ePoints >= eFighter.svalue) {
            double random = Math.random();
            if (random < .2) {
                if (ePoints >= eFighter.svalue) {
                    ePoints -= eFighter.svalue;
                    randomAddeSquad(1);
                }
            }
            else if (random < .4) {
                if (ePoints >= eElite.svalue) {
                    ePoints -= eElite.svalue;
                    randomAddeSquad(3);
                }
            }
            else if (random < .6) {
                if (ePoints >= eBomber.svalue) {
                    ePoints -= eBomber.svalue;
                    randomAddeSquad(2);
                }
            }
            else if (random < .8) {
                if (ePoints >= eCannon.svalue) {
                    ePoints -= eCannon.svalue;
                    randomAddeSquad(5);
                }
            }
            else {
                if (ePoints >= eStation.svalue) {
                    ePoints -= eStation.svalue;
                    randomAddeSquad(4);
                }
            }
        }
        b.save();
    }
    
    // time-spanning function for story mode
    private void tickStory() {    
        // Each story screen waits for one click. Screens 13 through 51 start a fixed campaign
        // battle, and before doing so they move scene to the screen after them, which calcBattle
        // returns to on victory.
        switch (scene) {
            case STORY11:
                g.drawImage(story11,0,0,this); // draw the Story image
                if (leftClicked) {
                    scene = StoryScene.STORY12;
                }
                break;
            case STORY12:
                g.drawImage(story12,0,0,this); // draw the Story image
                if (leftClicked) {
                    scene = StoryScene.STORY13;
                }
                break;
            case STORY13:
                g.drawImage(story13,0,0,this); // draw the Story image
                if (leftClicked) {
                    scene = StoryScene.STORY21;
                    // With mode switched here, the next tick runs the battle, and scene already
                    // names the screen to show after a win.
                    this.mode = Mode.BATTLE;
                    b = new Battle();
                    b.pSquads.add(new pSquad(200,550,1,Color.RED,pScramblerImg));
                    b.pSquads.add(new pSquad(350,500,2,Color.GREEN,pFighterImg));
                    b.pSquads.add(new pSquad(450,500,2,Color.GRAY,pFighterImg));
                    b.pSquads.add(new pSquad(600,550,1,Color.BLUE,pScramblerImg));
                    b.eSquads.add(new eSquad(300,100,1,eFighterImg));
                    b.eSquads.add(new eSquad(500,100,1,eFighterImg));
                    // The layout is saved after the last squad is added.
                    b.save();
                }
                break;
            case STORY21:
                g.drawImage(story21,0,0,this); // draw the Story image
                if (leftClicked) {
                    scene = StoryScene.STORY31;
                    this.mode = Mode.BATTLE;
                    b = new Battle();
                    b.pSquads.add(new pSquad(200,525,2,Color.BLUE,pFighterImg));
                    b.pSquads.add(new pSquad(300,550,1,Color.CYAN,pScramblerImg));
                    b.pSquads.add(new pSquad(400,450,4,Color.GRAY,pResilientImg));
                    b.pSquads.add(new pSquad(400,550,2,Color.RED,pFighterImg));
                    b.pSquads.add(new pSquad(500,550,1,Color.YELLOW,pScramblerImg));
                    b.pSquads.add(new pSquad(600,525,2,Color.GREEN,pFighterImg));
                    b.eSquads.add(new eSquad(150,100,1,eFighterImg));
                    b.eSquads.add(new eSquad(650,100,1,eFighterImg));
                    b.eSquads.add(new eSquad(450,75,3,eEliteImg));
                    b.eSquads.add(new eSquad(350,75,3,eEliteImg));
                    b.save();
                }
                break;
            case STORY31:
                g.drawImage(story31,0,0,this); // draw the Story image
                if (leftClicked) {
                    scene = StoryScene.STORY41;
                    this.mode = Mode.BATTLE;
                    b = new Battle();
                    b.pSquads.add(new pSquad(150,550,1,Color.CYAN,pScramblerImg));
                    b.pSquads.add(new pSquad(250,525,2,Color.BLUE,pFighterImg));
                    b.pSquads.add(new pSquad(375,475,3,Color.GRAY,pBomberImg));
                    b.pSquads.add(new pSquad(425,475,3,Color.RED,pBomberImg));
                    b.pSquads.add(new pSquad(550,525,2,Color.GREEN,pFighterImg));
                    b.pSquads.add(new pSquad(650,550,1,Color.YELLOW,pScramblerImg));
                    b.eSquads.add(new eSquad(350,125,5,eCannonImg));
                    b.eSquads.add(new eSquad(450,125,5,eCannonImg));
                    b.eSquads.add(new eSquad(700,100,3,eEliteImg));
                    b.eSquads.add(new eSquad(100,100,3,eEliteImg));
                    b.save();
                }
                break;
            case STORY41:
                g.drawImage(story41,0,0,this); // draw the Story image
                if (leftClicked) {
                    scene = StoryScene.STORY51;
                    this.mode = Mode.BATTLE;
                    b = new Battle();
                    b.pSquads.add(new pSquad(200,450,1,Color.BLUE,pScramblerImg));
                    b.pSquads.add(new pSquad(200,525,3,Color.RED,pBomberImg));
                    b.pSquads.add(new pSquad(600,525,4,Color.GRAY,pResilientImg));
                    b.pSquads.add(new pSquad(400,525,2,Color.GREEN,pFighterImg));
                    b.eSquads.add(new eSquad(550,150,4,eStationImg));
                    b.eSquads.add(new eSquad(250,100,2,eBomberImg));
                    b.eSquads.add(new eSquad(350,100,1,eFighterImg));
                    b.save();
                }
                break;
            case STORY51:
                g.drawImage(story51,0,0,this); // draw the Story image
                if (leftClicked) {
                    scene = StoryScene.STORY61;
                    this.mode = Mode.BATTLE;
                    b = new Battle();
                    b.pSquads.add(new pSquad(100,500,2,Color.GREEN,pFighterImg));
                    b.pSquads.add(new pSquad(200,525,3,Color.CYAN,pBomberImg));
                    b.pSquads.add(new pSquad(300,475,4,Color.GRAY,pResilientImg));
                    b.pSquads.add(new pSquad(350,550,1,Color.MAGENTA,pScramblerImg));
                    b.pSquads.add(new pSquad(400,525,5,Color.RED,pAspImg));
                    b.pSquads.add(new pSquad(450,550,1,Color.YELLOW,pScramblerImg));
                    b.pSquads.add(new pSquad(500,475,4,Color.GREEN.darker().darker(),pResilientImg));
                    b.pSquads.add(new pSquad(600,525,3,Color.RED.darker().darker(),pBomberImg));
                    b.pSquads.add(new pSquad(700,500,2,Color.BLUE,pFighterImg));
                    b.eSquads.add(new eSquad(600,150,5,eCannonImg));
                    b.eSquads.add(new eSquad(400,100,2,eBomberImg));
                    b.eSquads.add(new eSquad(200,150,4,eStationImg));
                    b.eSquads.add(new eSquad(150,100,1,eFighterImg));
                    b.eSquads.add(new eSquad(650,100,1,eFighterImg));
                    b.eSquads.add(new eSquad(300,125,3,eEliteImg));
                    b.eSquads.add(new eSquad(500,125,3,eEliteImg));
                    b.save();
                }
                break;
            case STORY61:
                g.drawImage(story61,0,0,this); // draw the Story image
                if (leftClicked) {
                    // The last screen ends the campaign; screen is still MAINMENU from when the
                    // campaign was started, so the main menu appears.
                    mode = Mode.MAINMENU;
                    campaign = false;
                }
                break;
        }
        paintAll(); // show the image
    }
    
    // time-spanning function for game
    private void tickBattle(int elapsed) {
        // Update before drawing, so the frame shows the state after this tick's input and
        // movement.
        calcBattle(elapsed);
        displayBattle();
    }
    
    private void calcBattle(int elapsed) {        
        // Steps 1 to 4 replace the battle with the next step's fixed layout when the player clicks
        // while the battle is running, or when turnOver was set on the previous tick, because &&
        // binds tighter than ||.
        switch (tutorial) {
            case 1:
                if (leftClicked && !b.paused || turnOver) {
                    this.tutorial += 1;
                    b = new Battle();
                    b.eSquads.add(new eSquad(700,75,1,eFighterImg));
                    pSquad pSquad1 = new pSquad(200,525,1,Color.RED,pScramblerImg);
                    pSquad1.waypoints.add(new Waypoint(750,50));
                    pSquad1.waypoints.add(new Waypoint(400,200));
                    b.pSquads.add(pSquad1);
                    pSquad pSquad2 = new pSquad(700,525,2,Color.BLUE,pFighterImg);
                    pSquad2.waypoints.add(new Waypoint(100,525));
                    b.pSquads.add(pSquad2);
                }
                // Clearing these inputs stops the player from placing waypoints, changing the
                // selection or opening the menu during the scripted steps; spaceTyped is left
                // alone so that SPACE can still start the turn.
                leftClicked = false;
                rightClicked = false;
                leftTyped = false;
                rightTyped = false;
                deleteTyped = false;
                escapeTyped = false;
                break;
            case 2:
                if (leftClicked && !b.paused || turnOver) {
                    this.tutorial += 1;
                    b = new Battle();
                    b.eSquads.add(new eSquad(500,100,1,eFighterImg));
                    b.eSquads.add(new eSquad(300,100,1,eFighterImg));
                    pSquad pSquad1 = new pSquad(400,450,4,Color.RED,pResilientImg);
                    pSquad1.waypoints.add(new Waypoint(400,200));
                    b.pSquads.add(pSquad1);
                    pSquad pSquad2 = new pSquad(600,525,2,Color.BLUE,pFighterImg);
                    pSquad2.waypoints.add(new Waypoint(700,525));
                    pSquad2.waypoints.add(new Waypoint(350,150));
                    b.pSquads.add(pSquad2);
                    pSquad pSquad3 = new pSquad(200,525,2,Color.GREEN,pFighterImg);
                    pSquad3.waypoints.add(new Waypoint(100,525));
                    pSquad3.waypoints.add(new Waypoint(500,200));
                    b.pSquads.add(pSquad3);
                }
                leftClicked = false;
                rightClicked = false;
                leftTyped = false;
                rightTyped = false;
                deleteTyped = false;
                escapeTyped = false;
                break;
            case 3:
                if (leftClicked && !b.paused || turnOver) {
                    this.tutorial += 1;
                    b = new Battle();
                    b.eSquads.add(new eSquad(500,100,1,eFighterImg));
                    b.eSquads.add(new eSquad(300,100,1,eFighterImg));
                    pSquad pSquad1 = new pSquad(400,450,4,Color.RED,pResilientImg);
                    b.pSquads.add(pSquad1);
                    pSquad pSquad2 = new pSquad(600,525,2,Color.BLUE,pFighterImg);
                    b.pSquads.add(pSquad2);
                    pSquad pSquad3 = new pSquad(200,525,2,Color.GREEN,pFighterImg);
                    b.pSquads.add(pSquad3);
                }
                leftClicked = false;
                rightClicked = false;
                leftTyped = false;
                rightTyped = false;
                deleteTyped = false;
                escapeTyped = false;
                break;
            // In step 4 only Escape is always cleared, and the click only when the step advances,
            // so the player can place and remove waypoints and switch squads in this practice
            // battle.
            case 4:
                if (leftClicked && !b.paused || turnOver) {
                    this.tutorial += 1;
                    b = new Battle();
                    // Both squads start at x = 4000, beyond the 800-pixel width of the screen.
                    b.eSquads.add(new eSquad(4000,75,1,eFighterImg));
                    pSquad pSquad2 = new pSquad(4000,525,2,Color.RED,pFighterImg);
                    b.pSquads.add(pSquad2);
                    leftClicked = false;
                }
                escapeTyped = false;
                break;
            case 5:
                // Step 5 ends the tutorial on any click, paused or not, and clears every input
                // including SPACE, so SPACE cannot start this last turn.
                if (leftClicked) {
                    this.tutorial = 0;
                    this.mode = Mode.MAINMENU;
                }
                leftClicked = false;
                rightClicked = false;
                leftTyped = false;
                rightTyped = false;
                deleteTyped = false;
                spaceTyped = false;
                escapeTyped = false;
                break;
        }
        
        // turnOver lasts one tick: it is set further down when time runs out, read by the tutorial
        // switch above on the next tick, and cleared here.
        turnOver = false;
        // Recomputed every tick; if both lists are empty, the VICTORY check runs second and its
        // title is the one kept.
        title = "MENU";
        if (b.pSquads.size() == 0) {
            this.battleMenu = true;
            this.title = "DEFEAT";
        }
        if (b.eSquads.size() == 0) {
            this.battleMenu = true;
            this.title = "VICTORY";
        }
        // Escape opens the menu only when it is closed, and it stores the previous paused state
        // before pausing the battle.
        if (escapeTyped && !this.battleMenu) {
            this.battleMenu = true;
            this.pausedSaved = b.paused;
            b.paused = true;
        }
        // While the menu is open SPACE is ignored, and the click is consumed at the end, so the
        // same click cannot also place a waypoint in this tick.
        if (battleMenu) {
            spaceTyped = false;
            // The bands 215-260, 265-310 and 315-360 match the entries that displayBattle draws at
            // baselines 250, 300 and 350.
            if (mouseY > 215 && mouseY < 260 && leftClicked) {
                battleMenu = false;
                b.paused = true;
                // After a campaign victory mode returns to STORY, where scene already names the
                // next screen; any other choice returns to the main menu screen.
                if (campaign && title == "VICTORY") {
                    mode = Mode.STORY;
                }
                else {
                    screen = MenuScreen.MAINMENU;
                    mode = Mode.MAINMENU;
                }
            }
            if (mouseY > 265 && mouseY < 310 && leftClicked) {
                battleMenu = false;
                // Restart closes the menu and hands the reset to b.reload.
                b.reload();
            }
            // Back exists only on the plain pause menu, not after a victory or defeat, and
            // restores the paused state saved when Escape was pressed.
            if (title == "MENU" && mouseY > 315 && mouseY < 360 && leftClicked) {
                battleMenu = false;
                b.paused = pausedSaved;
                leftClicked = false;
            }
            leftClicked = false;
        }
        
        // While paused, SPACE starts the turn; while running, each tick's elapsed milliseconds add
        // up in pauseTimer.
        if (b.paused) {
             if (spaceTyped) {
                b.paused = false;
            }
        }
        else {
            b.pauseTimer += elapsed;
            // a turn lasts 10000 milliseconds
            if (b.pauseTimer >= b.turnLength && title == "MENU") {
                b.pauseTimer = 0;
                b.paused = true;
                this.turnOver = true;
            }
        }
        
        // Arrow keys step the selection and the checks below wrap it: with three squads, stepping
        // right from index 2 gives 3, which becomes 0, and stepping left from 0 gives -1, which
        // becomes 2. With no squads it settles at 0.
        if (rightTyped) {
            this.currentSquadNum++;
        }
        else if (leftTyped) {
            this.currentSquadNum--;
        }
        if (this.currentSquadNum >= b.pSquads.size()) {
            this.currentSquadNum = 0;
        }
        if (this.currentSquadNum < 0) {
            this.currentSquadNum = b.pSquads.size()-1;
        }
        
        // Right click selects the player squad whose centre is nearest the mouse, comparing
        // squared distances so no square root is needed. The starting bound 1000000 equals 800*800
        // + 600*600, the squared screen diagonal, so any squad closer than that distance can be
        // chosen; with no squads the index becomes 0.
        double minDist = 1000000;
        int minDistInt = 0;
        if (rightClicked) {
            for (int i = 0; i < b.pSquads.size(); i++) {
                pSquad squad = b.pSquads.get(i);
                if ((squad.x-mouseX)*(squad.x-mouseX)+(squad.y-mouseY)*(squad.y-mouseY) < minDist) {
                    minDist = (squad.x-mouseX)*(squad.x-mouseX)+(squad.y-mouseY)*(squad.y-mouseY);
                    minDistInt = i;
                }
            }
            currentSquadNum = minDistInt;
        }

        // Selection and waypoint editing happen only while paused, and every squad's selected flag
        // is rewritten each tick, so only the squad at currentSquadNum is marked.
        for (int i = 0; i < b.pSquads.size(); i++) {
            pSquad squad = b.pSquads.get(i);
            if (i == currentSquadNum && b.paused) {
                squad.selected = true;
                if (leftClicked) {
                    // The waypoint is added at the end of the list; displayBattle numbers and
                    // chains waypoints in this list order.
                    squad.waypoints.add(new Waypoint(mouseX,mouseY));
                }
                // Backspace removes only the most recently added waypoint and does nothing on an
                // empty list.
                if (deleteTyped) {
                    int n = squad.waypoints.size();
                    if (n > 0) {
                        squad.waypoints.remove(n-1);
                    }
                }
            }
            else {
                squad.selected = false;
            }
            if (!b.paused) {
                // calc returning true removes the squad. Stepping i back keeps the squad that slid
                // into slot i from being skipped, and decrementing the selection keeps it on the
                // same squad; for example, removing index 1 while index 3 is selected leaves that
                // squad selected at index 2.
                if (squad.calc(b,elapsed)) {
                    b.pSquads.remove(i);
                    if (i <= currentSquadNum) {
                        currentSquadNum--;
                    }
                    if (currentSquadNum < 0) {
                        currentSquadNum = b.pSquads.size()-1;
                    }
                    i--;
                }
            }
        }
        // Enemies, shots and particles advance only while the battle runs; player squads were
        // already updated in the loop above.
        if (!b.paused) {
            for (int i = 0; i < b.eSquads.size(); i++) {
                eSquad squad = b.eSquads.get(i);
                if (squad.calc(b,elapsed)) {
                    b.eSquads.remove(i);
                    i--;
                }
            }
            for (int i = 0; i < b.pShots.size(); i++) {
                Shot shot = b.pShots.get(i);
                // pcalc returning true ends a player shot; its shotType picks the explosion
                // created at its position before the shot is removed, and the index steps back as
                // in the squad loop.
                if (shot.pcalc(elapsed,b.eSquads)) {
                    switch (shot.shotType) {
                        case 1:
                            b.explode(2,3,shot.x,shot.y,0.5,600,0,0);
                            break;
                        case 2:
                            b.explode(2,30,shot.x,shot.y,1,1000,0,0);
                            break;
                    }
                    b.pShots.remove(i);
                    i--;
                }
            }
            for (int i = 0; i < b.eShots.size(); i++) {
                Shot shot = b.eShots.get(i);
                // Enemy shots are checked against the player squads, with a third shot type that
                // gets its own explosion.
                if (shot.ecalc(elapsed,b.pSquads)) {
                    switch (shot.shotType) {
                        case 1:
                            b.explode(3,5,shot.x,shot.y,0.5,600,0,0);
                            break;
                        case 2:
                            b.explode(3,30,shot.x,shot.y,1,1000,0,0);
                            break;
                        case 3:
                            b.explode(3,50,shot.x,shot.y,3,1000,0,0);
                            break;
                    }
                    b.eShots.remove(i);
                    i--;
                }
            }
            for (int i = 0; i < b.particles.size(); i++) {
                Particle particle = b.particles.get(i);
                // A particle is removed once its calc reports it finished.
                if (particle.calc(elapsed)) {
                    b.particles.remove(i);
                    i--;
                }
            }
        }
        else if (rightMousePressed) {
            // While paused, holding the right button within 50 pixels of the selected squad (2500
            // is 50 squared) opens the info panel. Its position is fixed when it opens and kept
            // until the button is released.
            pSquad squad = b.pSquads.get(currentSquadNum);
            if (!displaySquadInfo && (squad.x-mouseX)*(squad.x-mouseX)+(squad.y-mouseY)*(squad.y-mouseY) < 2500) {
                displaySquadInfo = true;
                // The panel is centred on the squad horizontally, x - 50 for a 100-wide panel, and
                // clamped to 0..700. It goes 200 pixels above the squad, or 50 below it if that
                // would cross the top; for example, a squad at y = 120 gives 120 - 200 = -80, so
                // the panel goes to 170.
                displaySquadX = (int)squad.x-50;
                if (displaySquadX > 700) {
                    displaySquadX = 700;
                }
                if (displaySquadX < 0) {
                    displaySquadX = 0;
                }
                displaySquadY = (int)squad.y-200;
                if (displaySquadY < 0) {
                    displaySquadY = (int)squad.y+50;
                }
            }
        }
        else {
            // Reached only on a paused tick with the right button up, so releasing the button
            // closes the panel.
            displaySquadInfo = false;
        }
    }
    
    private void displayBattle() {
        // Draws in layers, each over the last: background and timer, shots, squad circles and
        // waypoint paths, player ships, enemy ships, particles, then the menu overlay, the info
        // panel and the tutorial text.
        g.drawImage(background,0,0,this); // draw the background
        this.g.setFont(new Font("Serif",Font.BOLD,20));
        g.setColor(Color.WHITE);
        // milliseconds left in the current turn
        int timeLeft = (int)(b.turnLength-b.pauseTimer);
        if (timeLeft < 0) {
            timeLeft = 0;
        }
        this.g.drawString(""+timeLeft,700,50);
        // Each shot is centred on its position using shot.size, and a type with no image of its
        // own falls back to the plain shot image.
        for (Shot shot : b.pShots) {
            BufferedImage shot2Draw = pShotImg;
            switch (shot.shotType) {
                case 1:
                    shot2Draw = pShotImg;
                    break;
                case 2:
                    shot2Draw = this.pBombImg;
                    break;
                default:
                    shot2Draw = this.pShotImg;
                    break;
            }
            g.drawImage(shot2Draw,(int)shot.x-shot.size/2,(int)shot.y-shot.size/2,this);
        }
        for (Shot shot : b.eShots) {
            BufferedImage shot2Draw = eShotImg;
            switch (shot.shotType) {
                case 1:
                    shot2Draw = eShotImg;
                    break;
                case 2:
                    shot2Draw = this.eBombImg;
                    break;
                case 3:
                    shot2Draw = this.eShellImg;
                    break;
                default:
                    shot2Draw = this.eShotImg;
                    break;
            }
            g.drawImage(shot2Draw,(int)shot.x-shot.size/2,(int)shot.y-shot.size/2,this);
        }
        for (pSquad squad : b.pSquads) {
            // The ring is drawn before the filled circle with the same bounds, so the fill covers
            // the inner half of the 10-pixel stroke and only the outer half stays visible.
            if (squad.selected && b.paused) {
                g.setColor(squad.color);
                g.setStroke(new BasicStroke(10));
                g.drawOval((int)squad.x-45,(int)squad.y-45,90,90);
            }
            g.setColor(squad.tColor);
            g.fillOval((int)squad.x-45,(int)squad.y-45,90,90);
            double drawX = squad.x;
            double drawY = squad.y;
            // The first leg, from the squad to waypoint 1, is always drawn, and thicker when the
            // squad is selected. For a selected squad every leg is then drawn from the previous
            // waypoint, chaining the whole path, while an unselected squad shows only the first
            // leg and its waypoint markers.
            for (int i = 0; i < squad.waypoints.size(); i++) {
                g.setColor(squad.color);
                Waypoint way = squad.waypoints.get(i);
                if (i == 0) {
                    if (squad.selected) {
                        g.setStroke(new BasicStroke(5));
                    }
                    else {
                        g.setStroke(new BasicStroke(1));
                    }
                    g.drawLine((int)drawX,(int)drawY,(int)way.x,(int)way.y);
                }
                if (squad.selected) {
                    g.setStroke(new BasicStroke(1));
                    g.drawLine((int)drawX,(int)drawY,(int)way.x,(int)way.y);
                    drawX = way.x;
                    drawY = way.y;
                }
                // Waypoints flagged reached are filled in a darker shade, and each marker shows
                // its 1-based position in the list.
                if (way.reached) {
                    g.setColor(squad.color.darker().darker());
                }
                g.fillOval((int)way.x-15,(int)way.y-15,30,30);
                g.setColor(Color.WHITE);
                // Centred with the field fontmet, which matches the 20-point Serif font set at the
                // top of this method; the +7 lowers the baseline so the digits sit near the middle
                // of the 30-pixel marker.
                g.drawString(""+(i+1),(int)way.x-fontmet.stringWidth(""+(i+1))/2,(int)way.y+7);
            }
        }
        for (pSquad squad : b.pSquads) {
            // The sprite is rotated once into a buffer twice its size, so the corners stay inside
            // after rotation, and that buffer is then stamped at every ship's offset from the
            // squad centre.
            int xsize = squad.size*2;
            boolean hover = false;
            // Hovering within 50 pixels of the squad centre (2500 squared) shows health bars under
            // every ship in the squad.
            if ((squad.x-mouseX)*(squad.x-mouseX)+(squad.y-mouseY)*(squad.y-mouseY) <= 2500) {
                hover = true;
            }
            BufferedImage ship = new BufferedImage(xsize,xsize,BufferedImage.TYPE_INT_ARGB);
            Graphics2D offg2d = ship.createGraphics();
            offg2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            offg2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
            offg2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            offg2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            offg2d.setRenderingHint(RenderingHints.KEY_DITHERING,RenderingHints.VALUE_DITHER_ENABLE);
            offg2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // Rotating about the buffer centre, where the sprite is placed next, turns the sprite
            // in place by squad.r.
            offg2d.rotate(squad.r,xsize/2,xsize/2);
            offg2d.drawImage(squad.shipImage,(xsize-squad.size)/2,(xsize-squad.size)/2,this);
            for (Ship pship : squad.ships) {
                g.drawImage(ship,(int)(squad.x+pship.osx)-xsize/2,(int)(squad.y+pship.osy)-xsize/2,this);
                if (hover) {
                    g.setColor(Color.DARK_GRAY);
                    g.fillRect((int)(squad.x+pship.osx)-squad.size/2,(int)(squad.y+pship.osy)+squad.size/2,squad.size,5);
                    // With health fraction h, red = 2(1-h) and green = 1.8 - 2(1-h), both clamped
                    // to 0..1. Full health gives (0, 1), h = 0.5 gives (1, 0.8) and h = 0.1 gives
                    // (1, 0), so the bar runs from green through yellow to red.
                    float health = (float)pship.health/pship.maxhealth;
                    if (health <= 0) {
                        health = 0;
                    }
                    float green = 1.8f-2*(1-health);
                    if (green < 0) {
                        green = 0;
                    }
                    if (green > 1) {
                        green = 1;
                    }
                    float red = 2*(1-health);
                    if (red < 0) {
                        red = 0;
                    }
                    if (red > 1) {
                        red = 1;
                    }
                    Color healthColor = new Color(red,green,0);
                    g.setColor(healthColor);
                    // The coloured bar starts 1 pixel inside the dark 5-pixel strip and is h*size
                    // - 2 wide; a 20-pixel sprite at half health gets 10 - 2 = 8 pixels, and at
                    // zero health the width is negative, so nothing is drawn.
                    g.fillRect((int)(squad.x+pship.osx)-squad.size/2+1,(int)(squad.y+pship.osy)+squad.size/2+1,(int)(health*squad.size)-2,3);
                }
            }
        }
        // Enemy ships are drawn the same way as player ships, but their health bar width is
        // h*(size-2); a 20-pixel sprite at half health gets 9 pixels.
        for (eSquad squad : b.eSquads) {
            boolean hover = false;
            if ((squad.x-mouseX)*(squad.x-mouseX)+(squad.y-mouseY)*(squad.y-mouseY) <= 2500) {
                hover = true;
            }
            int xsize = squad.size*2;
            BufferedImage ship = new BufferedImage(xsize,xsize,BufferedImage.TYPE_INT_ARGB);
            Graphics2D offg2d = ship.createGraphics();
            offg2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            offg2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
            offg2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            offg2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            offg2d.setRenderingHint(RenderingHints.KEY_DITHERING,RenderingHints.VALUE_DITHER_ENABLE);
            offg2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            offg2d.rotate(squad.r,xsize/2,xsize/2);
            offg2d.drawImage(squad.shipImage,(xsize-squad.size)/2,(xsize-squad.size)/2,this);
            for (Ship eship : squad.ships) {
                g.drawImage(ship,(int)(squad.x+eship.osx)-xsize/2,(int)(squad.y+eship.osy)-xsize/2,this);
                if (hover) {
                    g.setColor(Color.DARK_GRAY);
                    g.fillRect((int)(squad.x+eship.osx)-squad.size/2,(int)(squad.y+eship.osy)+squad.size/2,squad.size,5);
                    float health = (float)eship.health/eship.maxhealth;
                    if (health <= 0) {
                        health = 0;
                    }
                    float green = 1.8f-2*(1-health);
                    if (green < 0) {
                        green = 0;
                    }
                    if (green > 1) {
                        green = 1;
                    }
                    float red = 2*(1-health);
                    if (red < 0) {
                        red = 0;
                    }
                    if (red > 1) {
                        red = 1;
                    }
                    Color healthColor = new Color(red,green,0);
                    g.setColor(healthColor);
                    g.fillRect((int)(squad.x+eship.osx)-squad.size/2+1,(int)(squad.y+eship.osy)+squad.size/2+1,(int)(health*(squad.size-2)),3);
                }
            }
        }
        // The type picks the image and the size used for centring; a type not listed keeps the
        // small explosion image with size 0, so it is drawn with its top-left corner at the
        // particle position.
        for (Particle particle : b.particles) {
            int psize = 0;
            BufferedImage pimage = explosionSmallImg;
            switch (particle.type) {
                case 0:
                    psize = 20;
                    pimage = this.bloodSmallImg;
                    break;
                case 1:
                    psize = 20;
                    pimage = this.explosionSmallImg;
                    break;
                case 2:
                    psize = 5;
                    pimage = this.eDebris;
                    break;
                case 3:
                    psize = 5;
                    pimage = this.pDebris;
                    break;
                case 4:
                    psize = 50;
                    pimage = this.explosionLargeImg;
                    break;
            }
            g.drawImage(pimage,(int)particle.x-psize/2,(int)particle.y-psize/2,this);
        }
        // A half-transparent black layer dims the battle. The entries are drawn at baselines 250,
        // 300 and 350 to line up with the click bands in calcBattle, and the highlight repeats the
        // same mouseY tests.
        if (this.battleMenu) {
            this.g.setColor(new Color(0,0,0,0.5f));
            this.g.fillRect(0,0,sizeRight,sizeTop);
            this.g.setFont(new Font("SANS_SERIF",Font.BOLD,60));
            FontMetrics fontmet = g.getFontMetrics();
            this.g.setColor(myPurple);
            this.g.drawString(title,400-fontmet.stringWidth(title)/2,100);
            this.g.setFont(new Font("SANS_SERIF",Font.BOLD,40));
            FontMetrics fontmet2 = g.getFontMetrics();
            this.g.setColor(myPurple);
            if (mouseY > 215 && mouseY < 260) {
                this.g.setColor(Color.WHITE);
            }
            // After a campaign victory the first entry reads Continue, and calcBattle sends that
            // click back to the story.
            if (campaign && title == "VICTORY") {
                this.g.drawString("Continue",400-fontmet2.stringWidth("Continue")/2,250);
            }
            else {
                this.g.drawString("Quit to Main",400-fontmet2.stringWidth("Quit to Main")/2,250);            
            }
            this.g.setColor(myPurple);
            if (mouseY > 265 && mouseY < 310) {
                this.g.setColor(Color.WHITE);
            }
            this.g.drawString("Restart",400-fontmet2.stringWidth("Restart")/2,300);
            this.g.setColor(myPurple);
            if (title == "MENU" && mouseY > 315 && mouseY < 360) {
                this.g.setColor(Color.WHITE);
            }
            if (title == "MENU") {
                this.g.drawString("Back",400-fontmet2.stringWidth("Back")/2,350);
            }
        }
        if (displaySquadInfo) {
            // The selected squad is redrawn above the menu layer with a black disc, its ring and
            // health bars always shown, and then the text panel appears at the position that
            // calcBattle fixed.
            pSquad squad = b.pSquads.get(currentSquadNum);
            g.setColor(Color.BLACK);
            g.fillOval((int)squad.x-45,(int)squad.y-45,90,90);
            g.setColor(squad.color);
            g.setStroke(new BasicStroke(10));
            g.drawOval((int)squad.x-45,(int)squad.y-45,90,90);
            int xsize = squad.size*2;
            BufferedImage ship = new BufferedImage(xsize,xsize,BufferedImage.TYPE_INT_ARGB);
            Graphics2D offg2d = ship.createGraphics();
            offg2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            offg2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
            offg2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            offg2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            offg2d.setRenderingHint(RenderingHints.KEY_DITHERING,RenderingHints.VALUE_DITHER_ENABLE);
            offg2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            offg2d.rotate(squad.r,xsize/2,xsize/2);
            offg2d.drawImage(squad.shipImage,(xsize-squad.size)/2,(xsize-squad.size)/2,this);
            for (Ship pship : squad.ships) {
                g.drawImage(ship,(int)(squad.x+pship.osx)-xsize/2,(int)(squad.y+pship.osy)-xsize/2,this);
                g.setColor(Color.DARK_GRAY);
                g.fillRect((int)(squad.x+pship.osx)-squad.size/2,(int)(squad.y+pship.osy)+squad.size/2,squad.size,5);
                float health = (float)pship.health/pship.maxhealth;
                if (health <= 0) {
                    health = 0;
                }
                float green = 1.8f-2*(1-health);
                if (green < 0) {
                    green = 0;
                }
                if (green > 1) {
                    green = 1;
                }
                float red = 2*(1-health);
                if (red < 0) {
                    red = 0;
                }
                if (red > 1) {
                    red = 1;
                }
                Color healthColor = new Color(red,green,0);
                g.setColor(healthColor);
                g.fillRect((int)(squad.x+pship.osx)-squad.size/2+1,(int)(squad.y+pship.osy)+squad.size/2+1,(int)(health*squad.size)-2,3);
            }
            g.setStroke(new BasicStroke(5));
            g.setColor(Color.BLACK);
            g.fillRect(displaySquadX,displaySquadY,100,150);
            g.setColor(Color.WHITE);
            g.drawRect(displaySquadX,displaySquadY,100,150);
            g.setStroke(new BasicStroke(1));
            // The sprite is scaled to 50 by 50 whatever its own size, inside a white frame.
            g.drawImage(squad.shipImage,displaySquadX+26,displaySquadY+10,50,50,this);
            g.drawRect(displaySquadX+20,displaySquadY+5,61,60);
            g.setColor(squad.color);
            // The squad's type number, the same 1 to 5 used when squads are created, picks the
            // label, the full-squad count shown after the slash, and a short description.
            switch (squad.shipType) {
                case 1:
                    g.setFont(new Font("SANS_SERIF",Font.BOLD,12));
                    g.drawString("Scout: "+squad.ships.size()+"/16",displaySquadX+10,displaySquadY+80);
                    g.setFont(new Font("SANS_SERIF",Font.PLAIN,10));
                    g.drawString("Fast, agile, and",displaySquadX+10,displaySquadY+100);
                    g.drawString("very weak.",displaySquadX+10,displaySquadY+110);
                    g.drawString("Fires single shots",displaySquadX+10,displaySquadY+120);
                    g.drawString("at large intervals.",displaySquadX+10,displaySquadY+130);
                    g.drawString("Good diversions.",displaySquadX+10,displaySquadY+140);
                    break;
                case 2:
                    g.setFont(new Font("SANS_SERIF",Font.BOLD,12));
                    g.drawString("Worker: "+squad.ships.size()+"/9",displaySquadX+10,displaySquadY+80);
                    g.setFont(new Font("SANS_SERIF",Font.PLAIN,10));
                    g.drawString("Standard fighter.",displaySquadX+10,displaySquadY+100);
                    g.drawString("Fires at fast pace,",displaySquadX+10,displaySquadY+110);
                    g.drawString("but lacks armor.",displaySquadX+10,displaySquadY+120);
                    g.drawString("A prime offensive",displaySquadX+10,displaySquadY+130);
                    g.drawString("tool.",displaySquadX+10,displaySquadY+140);
                    break;
                case 3:
                    g.setFont(new Font("SANS_SERIF",Font.BOLD,12));
                    g.drawString("Soldier: "+squad.ships.size()+"/4",displaySquadX+10,displaySquadY+80);
                    g.setFont(new Font("SANS_SERIF",Font.PLAIN,10));
                    g.drawString("Shoots extremely",displaySquadX+10,displaySquadY+100);
                    g.drawString("powerful shots at",displaySquadX+10,displaySquadY+110);
                    g.drawString("close range.",displaySquadX+10,displaySquadY+120);
                    g.drawString("Very, very useful.",displaySquadX+10,displaySquadY+130);
                    g.drawString("Protect these.",displaySquadX+10,displaySquadY+140);
                    break;
                case 4:
                    g.setFont(new Font("SANS_SERIF",Font.BOLD,12));
                    g.drawString("Carapace: "+squad.ships.size()+"/4",displaySquadX+10,displaySquadY+80);
                    g.setFont(new Font("SANS_SERIF",Font.PLAIN,10));
                    g.drawString("Weak on offense,",displaySquadX+10,displaySquadY+100);
                    g.drawString("but takes great",displaySquadX+10,displaySquadY+110);
                    g.drawString("damage. Thick",displaySquadX+10,displaySquadY+120);
                    g.drawString("armor makes an",displaySquadX+10,displaySquadY+130);
                    g.drawString("ideal decoy.",displaySquadX+10,displaySquadY+140);
                    break;
                case 5:
                    g.setFont(new Font("SANS_SERIF",Font.BOLD,12));
                    g.drawString("Queen: "+squad.ships.size()+"/1",displaySquadX+10,displaySquadY+80);
                    g.setFont(new Font("SANS_SERIF",Font.PLAIN,10));
                    g.drawString("Centerpiece of",displaySquadX+10,displaySquadY+100);
                    g.drawString("an Asp swarm.",displaySquadX+10,displaySquadY+110);
                    g.drawString("Immensely strong,",displaySquadX+10,displaySquadY+120);
                    g.drawString("and fierce when",displaySquadX+10,displaySquadY+130);
                    g.drawString("attacking.",displaySquadX+10,displaySquadY+140);
                    break;
            }
        }
        // The instructions appear only while paused; while a turn runs, steps 1 to 4 show a skip
        // hint, because a click during a running turn advances the step.
        g.setFont(new Font("SANS_SERIF",Font.PLAIN,20));
        this.g.setColor(myPurple);
        switch (tutorial) {
            case 1:
                if (b.paused) {
                    g.drawString("Welcome to the Asp Tutorial!",50,65);
                    g.drawString("Asp is a game of fleet combat",50,100);
                    g.drawString("between aliens (you!) and humans.",50,125);
                    g.drawString("All the ships in the game will shoot",50,150);
                    g.drawString("straight ahead if there is an enemy",50,175);
                    g.drawString("in their line of sight. Press SPACE",50,200);
                    g.drawString("to watch your aliens attack the bombers.",50,225);
                }
                else {
                    g.drawString("Click to skip",650,580);
                }
                break;
            case 2:
                if (b.paused) {
                    g.drawString("Your ships will follow waypoints, as you've seen.",50,65);
                    g.drawString("The human ships, however, will just",50,100);
                    g.drawString("follow a target as best as they can.",50,125);
                    g.drawString("They'll lock onto the closest enemy",50,150);
                    g.drawString("squad and tail them doggedly.",50,175);
                    g.drawString("Here, the human fighters will",50,225);
                    g.drawString("attack your squad in the lower-right.",50,250);
                    g.drawString("But! If your other ships get close enough,",50,275);
                    g.drawString("the fighters will switch targets. Press",50,300);
                    g.drawString("SPACE to watch your scouts distract",50,325);
                    g.drawString("the fighters.",50,350);
                }
                else {
                    g.drawString("Click to skip",650,580);
                }
                break;
            case 3:
                if (b.paused) {
                    g.drawString("Often, a diversion is helpful.",50,175);
                    g.drawString("Here, your strong Carapace ships",50,200);
                    g.drawString("will distract the two human ",50,225);
                    g.drawString("fighter squads.",50,250);
                    g.drawString("Meanwhile, your fighters will",50,275);
                    g.drawString("get in position to deliver a ",50,300);
                    g.drawString("devastating attack!",50,325);
                    g.drawString("Press SPACE to watch this plan",50,350);
                    g.drawString("go into action.",50,375);
                }
                else {
                    g.drawString("Click to skip",650,580);
                }
                break;
            case 4:
                if (b.paused) {
                    g.drawString("Time to give your own orders!",50,150);
                    g.drawString("Click to place a waypoint.",50,200);
                    g.drawString("Backspace to remove last waypoint.",50,235);
                    g.drawString("Right-click or Left/Right Arrows",50,270);
                    g.drawString("to select a new squad.",50,295);
                    g.drawString("Right-click (hold) selected squad",50,330);
                    g.drawString("to get squad info.",50,355);
                    g.drawString("Esc to access menu (disabled in tutorial).",50,390);
                    g.drawString("SPACE to start the turn.",50,425);
                }
                else {
                    g.drawString("Click to skip",650,580);
                }
                break;
            case 5:
                if (b.paused) {
                    g.drawString("That's all for the tutorial!",50,150);
                    g.drawString("In full games, you'll have a chance to give new orders",50,200);
                    g.drawString("each time the timer in the upper-right reaches 0.",50,225);
                    g.drawString("Remember, all ships shoot only if there are enemies in their",50,275);
                    g.drawString("line-of-sight, and human ships will target and follow whichever",50,300);
                    g.drawString("squad is closest to them. Use diversions and decoys to position",50,325);
                    g.drawString("your enemies, and take them out with your best firepower!",50,350);
                    g.drawString("Good luck! Click to return to the main menu.",50,400);
                }
                break;
        }
        
        // The menu and tutorial text are drawn last, so they sit above everything else in the
        // frame that is shown.
        paintAll(); // show the image
    }
    
    /** Timer class that has a delay, which is the render loop for the game
     */
    private class Listener implements ActionListener {
        /**
         * oldtime marks the start of the previous tick and kepttime the start of the current
         * ten-tick fps window, both in System.nanoTime units.
         */
        long oldtime = System.nanoTime();
        long newtime;
        long timedif;
        long kepttime = System.nanoTime();
        
        /**
         * Spins with Thread.yield until at least 16 ms have passed since the last tick, which
         * holds the game to about 60 ticks per second; with a zero-delay Timer, this wait is what
         * sets the pace.
         */
        public void actionPerformed(ActionEvent e) {
            // update program at regular intervals
            newtime = System.nanoTime();
            timedif = newtime-oldtime;
            // Integer division truncates to whole milliseconds, so 16.9 ms counts as 16.
            timedif /= 1000000;
            while (timedif < 16) { // about 1/60 of a second in milliseconds
                Thread.yield();
                newtime = System.nanoTime();
                timedif = newtime-oldtime;
                timedif /= 1000000;
            }
            times++;
            // The step is capped at 100 ms, so one long gap cannot move everything a great
            // distance in one update; the time above the cap is not made up later.
            if (timedif > 100) {
                timedif = 100;
            }
            tick((int)timedif);
            // determine fps every 10 ticks
            if (times >= 10) {
                // For example, ten ticks spanning 0.17 seconds give 10 / 0.17, about 58.8 ticks
                // per second.
                fps = times/((newtime-kepttime)/1000000000d);
                kepttime = newtime;
                times = 0;
            }
            // oldtime moves to the time read at the start of this tick, so the time spent inside
            // tick counts toward the next interval.
            oldtime = newtime;
        }
    }
    
    private class KeyInputHandler extends KeyAdapter {
        /**
         * Only sets flags; the menu and battle code act on them during the next tick, and tick
         * clears them afterwards.
         */
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                escapeTyped = true;
            }
            if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                spaceTyped = true;
            }
            if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                deleteTyped = true;
            }
            if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                rightTyped = true;
            }
            if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                leftTyped = true;
            }
        }
    }
    
    private class MouseInputHandler implements MouseListener {
        public void mouseExited(MouseEvent e) {}
        public void mouseEntered(MouseEvent e) {}
        
        public void mousePressed(MouseEvent e) {
            // Button 3 is the right button; any other button, including the middle one, counts as
            // left.
            if (e.getButton() == MouseEvent.BUTTON3) {
                rightMousePressed = true;
            }
            else {
                leftMousePressed = true;
            }
        }
        /**
         * A click registers on release, not on press, so letting go of the right button after
         * viewing the info panel also counts as a right click, which reselects the nearest squad.
         */
        public void mouseReleased(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON3) {
                rightMousePressed = false;
                rightClicked = true;
            }
            else {
                leftMousePressed = false;
                leftClicked = true;
            }
        }
        public void mouseClicked(MouseEvent e) {}
    }
    
    private class MouseMotionHandler extends MouseMotionAdapter {
        public void mouseDragged(MouseEvent e) {
            // Drags update the position too, so the coordinates keep tracking the mouse while a
            // button is held.
            mouseX = e.getX();
            mouseY = e.getY();
            if (e.getButton() == MouseEvent.BUTTON3) {
                rightMousePressed = true;
            }
            else {
                leftMousePressed = true;
            }
        }
        public void mouseMoved(MouseEvent e) {
            // Plain moves only record the position, which the menus use for highlighting and the
            // battle uses for waypoints, selection and hover.
            mouseX = e.getX();
            mouseY = e.getY();
        }   
    }
}
