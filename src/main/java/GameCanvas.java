/*
 * Runs a side-scrolling space shooter for a MIDP handset on a single canvas. The integer
 * screenState picks what paint draws and how keyPressed and updateFrame behave. The constructor
 * starts a thread whose run loop calls updateFrame about every 66 ms. updateFrame moves the stars,
 * the Battlefield called fleet and each screen's animation, then forces a repaint. Key presses
 * move between screens (intro, logo, menus, battle, starbase, promotion, help, story) and steer
 * fleet.units[0], the player's ship. Upgrade levels index parallel price and stat tables, and
 * career progress is saved to and loaded from a record store as one '|'-separated string.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every field is static. The update thread started in the constructor and the platform thread that
 * calls paint, keyPressed and keyReleased therefore read and write the same fields, and a second
 * instance would share them too.
 */
class GameCanvas extends Canvas implements Runnable{

    private static Display display;
    /**
     * When set, paint draws the whole frame into this image and then copies it to the screen.
     * While it is null, paint draws straight onto the Graphics it is given.
     */
    private static Image backBuffer;
    /**
     * Screen codes: 1 main menu, 2 battle, 3 logo, 4 game over, 5 starbase, 6 promotion, 7
     * statistics, 8 intro splash, 9 control type, 10 game type, 11 saved notice, 12 callsign, 13
     * squadron, 14 to 17 story, 18 to 20 help, 21 to 28 ending. Starting at 8 makes the splash the
     * first screen shown.
     */
    private static int screenState = 8;

    /**
     * The code builds a new Random, usually seeded from the clock, whenever it needs values, so
     * this field holds only the latest generator.
     */
    private static Random random;
  /*------------------------------------HYPERSPACE-----------------------------------*/
   // x, y
   private static int [][] farStars = new int[6][2];
   /**
    * Two layers of one-pixel stars, each row an x,y pair. updateFrame moves far stars 1 pixel left
    * per frame and near stars 2, which gives a parallax effect. Every screen draws them before its
    * own content.
    */
   private static int [][]  nearStars = new int[6][2];
   // size, x, y, red, green, blue
   private static int [][]  streaks = new int[3][6];
  /*------------------------------------ /HYPERSPACE-----------------------------------*/

  /*------------------------------------ STARTUP -----------------------------------*/
  private static int logoX;
  /**
   * logoY moves with logoX. Both start at 50 in reset and drop by 2 per frame, so the logo slides
   * from (50,50) to the top-left corner in 25 frames.
   */
  private static int logoY;
  /**
   * Rises by 10 per slide frame and reaches 250 when the slide ends. It becomes the red and green
   * level of the logo lines, and the shadow pass uses fadeLevel minus 200.
   */
  private static int fadeLevel;
  /**
   * Length in pixels of the underline under the logo. It grows by 5 per frame only after the slide
   * has finished, and the prompt text appears once it reaches its target width.
   */
  private static int revealWidth;

  /*------------------------------------ MAIN MENU -----------------------------------*/
  private static int killCount;
  /**
   * Slot 0 of fleet.units is the player's ship in every path shown: startNewGame and loadGame put
   * it there, and the HUD, input, rewards and starbase all read units[0].
   */
  private static Battlefield fleet = new Battlefield();
    /*------------------------------------ RANKS -----------------------------------*/
    private static int phaseTimer;
    /**
     * Frames survived across the whole game. It sets the enemy cap (one more per 500), the light
     * years shown on the statistics screen (one per 50) and when the final boss appears.
     */
    private static int distance;
    /**
     * Zero during battle. While the ship leaves after a wave it grows by 5 pixels a frame and
     * shifts the drawn ship right. Input works only at 0, and the HUD shows only below 1.
     */
    private static int departOffset;
    /**
     * Index into rankNames, rankKills and rankImages, all 20 entries long, so rank runs from 0 to
     * 19.
     */
    private static int rank;
    /**
     * Slot r for r of 1 or more is loaded from ranks/rank(r-1).png. Slot 0 comes from a separate
     * file. If any load fails, that slot and every later one stay null.
     */
    private static Image[] rankImages = new Image[20];
    private static final String[] rankNames = {"Cadet", "Private", "Private 1st Class", "Lance Corporal",
            "Corporal", "Sergeant", "Master Sergeant", "1st Sergeant", "Sgt. Major", "2nd Lieutenant", "1st Lieutenant",
            "Captain", "Major", "Lt. Colonel", "Colonel", "Brigadier General", "Major General",
            "Lt. General", "General", "Skymarshall"};
    /**
     * Kill totals needed to reach each rank. Rank r+1 is earned when killCount >= rankKills[r+1]:
     * for example, 40 kills reach index 3, "Lance Corporal".
     */
    private static final int[] rankKills = {0, 20, 25, 40, 70, 110, 150, 200, 250, 350, 500, 700, 950, 1300, 1600, 2000, 2500, 3100, 3900, 4800};
    /*------------------------------------ /RANKS -----------------------------------*/

    /*------------------------------------ SHIPS -----------------------------------*/
    private static final String[] shipNames = {"Harelequin I", "Harelquin II", "Starhopper", "Cygnet", "Harlequin III",
            "Drake I", "Drake II", "Hammerhead", "Javelin", "Valkyrie", "Cygnet +", "Harlequin Excel",
            "Hydra", "Phantom I", "Phantom II", "Bulldog", "Panther", "Phantom III", "Paladin"};
    /**
     * shipNames, shipPrices, hullValues, missileCapacity and shipImages are parallel tables of 19
     * entries, indexed by shipLevel. Entry 0 is the starting ship at price 0, and a purchase
     * always buys entry shipLevel+1.
     */
    private static final int[] shipPrices = {0, 150, 300, 450, 600, 1000, 1500, 1700, 2200, 2600, 2750, 3000, 3500, 4500, 5200, 5500, 5800, 6500, 10000};
    /**
     * Becomes both maxHealth and health when a ship is bought or loaded, so buying a ship also
     * fully repairs it.
     */
    private static final int[] hullValues = {15, 20, 30, 40, 45, 50, 60, 65, 70, 75, 77, 80, 85, 90, 95, 100, 100, 120, 150};
    /**
     * Missile capacity follows the ship level, not missileLevel. Missile upgrades change only
     * damage and salvo.
     */
    private static final int[] missileCapacity = {6, 6, 7, 7, 8, 9, 9, 10, 10, 10, 11, 11, 11, 12, 13, 13, 14, 16, 18};
    private static final String[] shipImages = {"/shipA.png", "/shipA.png", "/shipB.png", "/shipN.png", "/shipA.png",
            "/shipC.png", "/shipC.png", "/shipL.png", "/shipD.png", "/shipE.png", "/shipN.png", "/shipF.png",
            "/shipG.png", "/shipH.png", "/shipH.png", "/shipO.png", "/shipI.png", "/shipJ.png", "/shipP.png"};
    /*------------------------------------ /SHIPS -----------------------------------*/

    /*------------------------------------ LASERS -----------------------------------*/
    private static final String[] laserNames = {"Lance I", "Lance II", "Talons I", "Talons II", "Spectra",
            "Judgement", "Scythe", "Gauss", "Prototype X", "Armageddon"};
    /**
     * Laser tables of 10 entries, indexed by laserLevel. Damage is copied to weaponDamage and rate
     * to reloadTime on the player's ship.
     */
    private static final int[] laserPrices = {0, 200, 500, 900, 1400, 2000, 5000, 10000, 15000, 25000};
    private static final int[] laserDamage = {1, 2, 3, 4, 5, 7, 10, 15, 20, 25};
    private static final int[] laserRate = {4, 4, 2, 2, 1, 3, 7, 6, 3, 5};
    /*------------------------------------ /LASERS -----------------------------------*/

    /*------------------------------------ SHIELDS -----------------------------------*/
    private static final String[] shieldNames = {"Duke MK 1", "Duke MK 2", "Baron MK 1", "Baron MK 2", "Bastion",
            "Baron MK 3", "Marquis MK 1", "Marquis MK 2", "Overlord", "Aura", "Halo"};
    /**
     * Shield tables of 11 entries, indexed by shieldLevel. Capacity becomes maxShield and current
     * shield, and the recharge value is copied to the ship's shieldRecharge.
     */
    private static final int[] shieldPrices = {0, 500, 1000, 1500, 1800, 2000, 2500, 3000, 4000, 5500, 7000};
    private static final int[] shieldCapacity = {6, 8, 12, 18, 20, 25, 38, 45, 60, 70, 80};
    private static final int[] shieldRecharge = {1, 1, 7, 7, 5, 7, 2, 2, 3, 6, 6};
    /*------------------------------------ /SHIELDS -----------------------------------*/

    /*------------------------------------ MISSILES -----------------------------------*/
    private static final String[] missileNames = {"Locusts", "Needles", "Spikes", "IMPs", "Havoks",
            "Venoms", "Hatchets", "Vipers", "Tantrums"};
    /**
     * Missile tables of 9 entries, indexed by missileLevel. Salvo and damage are copied to the
     * ship, and each fired missile is spawned with them.
     */
    private static final int[] missilePrices = {0, 300, 400, 500, 900, 1400, 2100, 2800, 3800};
    private static final int[] missileSalvo = {2, 2, 2, 3, 3, 4, 4, 4, 5};
    private static final int[] missileDamage = {1, 3, 4, 6, 9, 12, 15, 17, 18};
    /*------------------------------------ /MISSILES -----------------------------------*/

    /*------------------------------------ CALLSIGNS -----------------------------------*/
    private static final String[] squadronNames = {"13th Chancers", "21st Redeemers",
            "30th Barbarians", "39th Guardians", "53rd Hawks", "60th Spartans", "79th Saxons", "88th Lucky Devils",
            "91st Trojans", "103rd Jackals", "114th Lost Boys", "123rd Swifts",
            "140th Sentinels", "153rd Cosmics", "159th Reptiles", "160th Highlanders",
            "162nd Royal Greys", "170th Dinosaurs", "171st Vigilantes", "173rd Bandits",
            "175th Stormriders", "179th Vikings", "182nd Little Brats", "184th Wizards"};
    /**
     * Each quote shares its index with squadronNames. The squadron screen shows
     * squadronQuotes[selection] under the name, so both arrays must stay the same length.
     */
    private static final String[] squadronQuotes = {"Lucky for Some", "First and Foremost", "Take No Prisoners", "No Further",
            "We'll Get Em", "Vengance is Sweet", "Suck On This", "Burn Baby Burn", "Honour and Duty",
            "We're Coming For You", "Kill All Aliens", "We Don't Miss", "Ever Vigilant", "Make Way",
            "We Don't Like You", "Come an get it", "For honour", "Stompin", "Justice Above All", "Get Lost",
            "A Kind of Magic", "Oops - You're Dead", "Waahhh!", "Watch This"};
    /**
     * Choices on the callsign screen, whose cursor starts at a random index. The chosen index is
     * stored in callsignIndex, and loadGame looks the name up again from it.
     */
    private static String[] callsigns = {"Adder", "Amadeus", "Apollo", "Axeman", "Bad Penny", "Baldie",
            "Bandit", "Blaze", "Blitzen", "Boulder",
            "Bruiser", "Brutus", "Buck", "Bug", "Bull", "Bulldog",
            "Bunny", "Butch", "Carnivore", "Clint",
            "Cutter", "Dead Eye", "Doc", "Donner", "Dreamer", "Duck",
            "Dusty", "Dutch", "Edgy", "Einstein",
            "Fish", "Fox", "Foxhound", "Frosty", "Ginger", "Ghost",
            "Hacker", "Hardy", "Hercules", "Hunter",
            "Itchy", "Jester", "Jitters", "Killer", "Kingmaker", "Laurel",
            "Lucky", "MacDuff", "Mad Dog", "Maestro",
            "Max", "McFly", "Merlin", "Moses", "Mouse", "Mozart",
            "Nelson", "Newt", "Paladin", "Pokey",
            "Porky", "Prancer", "Preacher", "Prince", "Prof", "Prophet",
            "Python", "Rabbi", "Red", "Reverand",
            "Rottweiler", "Sabre", "Saracen", "Scooter", "Sentinel", "Shadow",
            "Slash", "Slinker", "Slug", "Smasher",
            "Smokey", "Snakebite", "Sol", "Sparky", "Speedy", "Spooky",
            "Stinky", "Taurus", "Tricks", "Trigger",
            "Trout", "Truant", "Whisperer", "Whistler", "Wildfire", "Wings",
            "Wizard", "Wolfhound", "Wrench", "Zed", "Zombie"};
    private static int callsignIndex;
    /**
     * callsignIndex and squadronIndex are written to the save string and read back by loadGame.
     * Only callsignIndex is turned into a value on the ship, the callsign.
     */
    private static int squadronIndex;
    /*------------------------------------ /CALLSIGNS -----------------------------------*/

    private static int shipLevel;
    /**
     * shipLevel, laserLevel, shieldLevel and missileLevel index the tables above. Starbase
     * purchases raise them by one each, startNewGame zeroes them, and the save string stores them.
     */
    private static int laserLevel;
    private static int shieldLevel;
    private static int spareLevel;
    private static int missileLevel;

    /*------------------------------------ STARBASE UPGRADES -----------------------------------*/
    private static int waveLength = 600;
    /**
     * paint and keyPressed pick their action by comparing these strings with equals, so renaming
     * an entry means changing those checks too.
     */
    private static final String[] starbaseMenu = {"Repair ship", "Upgrade ship", "Upgrade lasers", "Upgrade shields",
            "Upgrade missiles", "View stats", "Save game", "Depart"};
    /**
     * Cursor over starbaseMenu. It wraps from 0 to 7, and Depart puts it back to 0.
     */
    private static int starbaseSelection = 0;
    /*------------------------------------ /STARBASE UPGRADES -----------------------------------*/

    private static final String[] mainMenu = {"New Game", "Load Game", "Help", "Intro"};
    /**
     * Like mainMenu and gameTypes, the entries are matched by text in keyPressed when the select
     * key is pressed.
     */
    private static final String[] controlTypes = {"Realistic", "Arcade"};
    private static final String[] gameTypes = {"Career", "Arcade"};
    private static int animTick;
    /**
     * One cursor shared by the main menu, control type, game type, callsign and squadron screens.
     * Their lengths differ (4, 2, 2, callsigns.length, 24), so each screen either sets it on entry
     * or relies on the previous screen having set it.
     */
    private static int selection;
    /**
     * When true, a direction key sets speed to plus or minus 2 and releasing any key stops the
     * ship. When false, each press changes speed by 1 and the speed persists.
     */
    private static boolean arcadeControls;
    /**
     * Arcade games have lives and skip the starbase. At wave end the missiles are refilled and
     * phaseTimer restarts instead of the ship departing.
     */
    private static boolean arcadeMode;
    /**
     * startNewGame sets it to 0. It is stored as the 13th field of the save string and read back
     * on load.
     */
    private static int savedExtra;

  /**
   * The constants below are row indices into palette. The second group repeats the same indices 0
   * to 6, and colorPurple adds row 7.
   */
  final int colorBlue = 0;
  final int colorGreen = 1;
  final int colorRed = 2;
  final int colorWhite = 3;
  final int colorYellow = 4;
  final int colorOrange = 5;
  final int colorCyan = 6;
  final int colorBlue2 = 0;
  final int colorGreen2 = 1;
  final int colorRed2 = 2;
  final int colorWhite2 = 3;
  final int colorYellow2 = 4;
  final int colorOrange2 = 5;
  final int colorCyan2 = 6;
  final int colorPurple = 7;

  /**
   * Red, green and blue rows. reset and updateFrame pick streak colors only from rows 0 to 4
   * (nextInt() % 5), and each channel comes from its own randomly chosen row, so a streak can mix,
   * say, red from one row with green from another.
   */
  final int[][] palette =
  {{
          0,0,255
  },
  {
          0,255,0
  },
  {
          255,0,0
  },
  {
          255,255,255
  },
  {
          255,255,0
  },
  {
          255,165,0
  },
  {
          55,210,255
  },
  {
          155,0,155
  }};
    /*------------------------------------ /MAIN MENU -----------------------------------*/

    /*------------------------------------ PAUSE -----------------------------------*/
    static boolean paused = false;
    /*------------------------------------ /PAUSE -----------------------------------*/

    /*------------------------------------ INTRO -----------------------------------*/
    private static int introBannerY = 0;
    /**
     * On the intro splash, introBannerY and introFooterY grow by 1 per frame up to a third of the
     * height, and introShipX grows to half the width minus 10. This slides the three images into
     * place.
     */
    private static int introShipX = 0;
    private static int introFooterY = 0;
    private static int[] introStreakX = new int[4];
    /**
     * Counts frames between re-randomizing the intro lines and sparkles. Starting at 10, above the
     * threshold of 2, makes the very first frame randomize them.
     */
    private static int introTick = 10;
    /**
     * Upward shift applied to all three intro images to make the screen shake. It is cleared every
     * third frame and, with a 1-in-10 chance, set again to a value from 0 to 19.
     */
    private static int introOffsetY = 0;
    private static int[][] introSparkles = new int[4][2];
    private static Image lostImage;
    private static Image entryImage;
    private static Image codeImage;
    /*------------------------------------ /INTRO -----------------------------------*/

    private static int livesLeft;
    /**
     * livesLeft is 3 after choosing Arcade and stays 0 in career games. killsSinceLife counts
     * kills toward the next extra life.
     */
    private static int killsSinceLife;
    /**
     * Set when the final boss is destroyed. It sends the end of the wave and the promotion screen
     * on to the ending screens, and is cleared only when the last ending screen is left.
     */
    private static boolean bossDefeated;

    /**
     * Starts the update thread before the images are loaded, so the first frames may run while
     * these image fields are still null. Any IOException ends the loading early and leaves the
     * remaining images null.
     */
    GameCanvas(Display d) {

      display = d;
      // The new thread runs run(), which first calls reset(). reset takes star positions modulo
      // getWidth() and getHeight().
      new Thread(this).start();

      try {
        rankImages[0] = Image.createImage("/null.png");
        rankImages[1] = Image.createImage("/ranks/rank0.png");
        rankImages[2] = Image.createImage("/ranks/rank1.png");
        rankImages[3] = Image.createImage("/ranks/rank2.png");
        rankImages[4] = Image.createImage("/ranks/rank3.png");
        rankImages[5] = Image.createImage("/ranks/rank4.png");
        rankImages[6] = Image.createImage("/ranks/rank5.png");
        rankImages[7] = Image.createImage("/ranks/rank6.png");
        rankImages[8] = Image.createImage("/ranks/rank7.png");
        rankImages[9] = Image.createImage("/ranks/rank8.png");
        rankImages[10] = Image.createImage("/ranks/rank9.png");
        rankImages[11] = Image.createImage("/ranks/rank10.png");
        rankImages[12] = Image.createImage("/ranks/rank11.png");
        rankImages[13] = Image.createImage("/ranks/rank12.png");
        rankImages[14] = Image.createImage("/ranks/rank13.png");
        rankImages[15] = Image.createImage("/ranks/rank14.png");
        rankImages[16] = Image.createImage("/ranks/rank15.png");
        rankImages[17] = Image.createImage("/ranks/rank16.png");
        rankImages[18] = Image.createImage("/ranks/rank17.png");
        rankImages[19] = Image.createImage("/ranks/rank18.png");

        lostImage = Image.createImage("/lost.png");
        entryImage = Image.createImage("/in.png");
        codeImage = Image.createImage("/code.png");

      }
      catch (IOException ex) {
      }
    }

    /**
     * Draws one frame in layers: a black clear, the two star layers, then the content for the
     * current screenState. Text is centred horizontally with drawGoldText and drawRedText, mostly
     * on rows at sixths of the screen height.
     */
    public void paint(Graphics g) {
      // og is the drawing target for everything below. With no back buffer it is simply g.
      Graphics og = backBuffer == null ? g : backBuffer.getGraphics();

      // Clearing the whole area to black first means each state draws onto a blank frame with
      // stars rather than onto the previous frame.
      og.setColor(0, 0, 0);
      og.fillRect(0, 0, getWidth(), getHeight());

      og.setColor(120, 120, 120);
      for (int i = 0; i < farStars.length; i++) {
        og.drawLine(farStars[i][0], farStars[i][1], farStars[i][0], farStars[i][1]);
      }

      og.setColor(255, 255, 255);
      for (int i = 0; i < nearStars.length; i++) {
        og.drawLine(nearStars[i][0], nearStars[i][1], nearStars[i][0], nearStars[i][1]);
      }

      // The small plain system font set here is used by every text call below, because no case
      // changes it.
      og.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      switch (screenState) {
        // The main menu shows the selected entry between arrows. keyPressed moves the selection
        // and wraps it.
        case 1:
          og.setColor(255, 255, 0);
          drawGoldText("Future Force", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("<<  " + mainMenu[selection] + "  >>", getWidth() / 2, (getHeight() / 6) * 3, og);
          break;

        case 2:
          // Starfield
          for (int i = 0; i < streaks.length; i++) {
            // A streak is drawn only while x lies between -size and width + 4*size. With width 176
            // and size 15, that is x from -15 up to 235. Off-screen streaks wait to be respawned
            // by updateFrame.
            if (streaks[i][1] < getWidth() + streaks[i][0] * 4 && streaks[i][1] > 0 - streaks[i][0]) { // Only render the ones currently onscreen

              // Each streak is six shrinking rounded squares drawn from dark to bright. Each
              // channel is value/6*w, so 255 gives 0, 42, 84, 126, 168 and 210. The offset
              // (size*1000/12)/1000 is size/12, which is 1 for sizes 12 to 19. For size 18 the
              // sides are 18, 15, 12, 9, 6 and 3, each square shifted one more pixel right and
              // down.
              for (int w = 0; w < 6; w++) {
                og.setColor(streaks[i][3] / 6 * w, streaks[i][4] / 6 * w, streaks[i][5] / 6 * w);
                og.fillRoundRect(streaks[i][1] + ((streaks[i][0] * 1000 / 12) / 1000) * w,
                    streaks[i][2] + ((streaks[i][0] * 1000 / 12) / 1000) * w, streaks[i][0] - streaks[i][0] / 6 * w,
                    streaks[i][0] - streaks[i][0] / 6 * w, streaks[i][0] - streaks[i][0] / 6 * w,
                    streaks[i][0] - streaks[i][0] / 6 * w);
              }
            }
          }

          // While departing, the rest of the fleet is no longer rendered. Only the player's ship
          // is drawn, shifted right by departOffset.
          if (departOffset <= 0) {
            fleet.render(og);
          }
          if (departOffset > 0) {
            og.drawImage(fleet.units[0].image, fleet.units[0].posX + departOffset, fleet.units[0].posY, Graphics.VCENTER | Graphics.HCENTER);
            og.setColor(255, 255, 0);
          }
          // The HUD appears only while the player can act: controllable, alive and not departing.
          if (fleet.units[0].controllable && fleet.units[0].health > 0 && departOffset < 1) {
            // Draw shield
            if (fleet.units[0].shield > 0) {
              og.setColor(0, 55, 0);
              // The filled angle is shield/maxShield scaled to 360 degrees in thousandths to stay
              // in integers. For shield 3 of 6: 3*1000/6 = 500, and 500*360/1000 = 180 degrees. A
              // dark copy drawn one pixel lower and right first acts as a shadow.
              og.fillArc(6, getHeight() - 19, 15, 15, 0,
                 (((fleet.units[0].shield * 1000) / fleet.units[0].maxShield) *360 / 1000));
              og.setColor(0, 255, 0);
              og.fillArc(5, getHeight() - 20, 15, 15, 0,
                  (((fleet.units[0].shield * 1000 / fleet.units[0].maxShield) * 360) / 1000));
            }
            // Draw health
            if (fleet.units[0].health > 0) {
              og.setColor(55, 0, 0);
              // The health arc uses the same scaling inside a smaller 9-pixel circle, so it sits
              // within the 15-pixel shield ring.
              og.fillArc(9, getHeight() - 16, 9, 9, 0,
                         (((fleet.units[0].health * 1000 / fleet.units[0].maxHealth) * 360) / 1000));

              og.setColor(255, 0, 0);
              og.fillArc(8, getHeight() - 17, 9, 9, 0,
                      (((fleet.units[0].health * 1000 / fleet.units[0].maxHealth) * 360) / 1000));

            }
            // One bright-and-dark pair of vertical ticks per missile, 3 pixels apart and starting
            // at x=25. A full load of 18 spans about 54 pixels.
            if (fleet.units[0].missiles > 0) {
              for (int i = 0; i < fleet.units[0].missiles; i++) {
                og.setColor(0, 255, 0);
                og.drawLine(25 + 3 * i, getHeight() - 15, 25 + 3 * i, getHeight() - 10);
                og.setColor(0, 55, 0);
                og.drawLine(25 + 3 * i + 1, getHeight() - 14, 25 + 3 * i + 1, getHeight() - 9);
              }
            }

            // The lives badge is six rounded squares going from black to grey 210, each 3 pixels
            // smaller and 1 pixel further in, with the count written in black over the centre.
            if (livesLeft > 0) {
              for (int i = 0; i < 6; i++) {
                og.setColor(42 * i, 42 * i, 42 * i);
                og.fillRoundRect(getWidth() - 22 + 1 * i, getHeight() - 22 + 1 * i, 22 - 3 * i, 22 - 3 * i, 22 - 3 * i, 22 - 3 * i);
              }
              og.setColor(0, 0, 0);
              og.drawString("" + livesLeft, getWidth() - 12, getHeight() - 16, Graphics.TOP | Graphics.HCENTER);
            }
          }
          break;

        case 3:
          // Two passes: i=1 draws a dim copy shifted one pixel right and down as a shadow, then
          // i=0 draws the logo at full fadeLevel on top.
          for (int i = 1; i > -1; i--) {
            int current = fadeLevel;
            if (i == 1) {
              // With fadeLevel at most 250 after the slide, the shadow reaches only 50, and below
              // 200 it is clamped to 0 (black).
              current -= 200;
            }
            if (current < 0) {
              current = 0;
            }
            og.setColor(current, current, 0);

            // Each drawLine is one stroke of the logo. Coordinates are relative to (logoX+i,
            // logoY+i), so moving logoX and logoY moves the whole logo.
            og.drawLine(10 + logoX + i, 5 + logoY + i, 5 + logoX + i, 20 + logoY + i);
            og.drawLine(10 + logoX + i, 5 + logoY + i, 20 + logoX + i, 5 + logoY + i);
            og.drawLine(8 + logoX + i, 10 + logoY + i, 18 + logoX + i, 10 + logoY + i);
            og.drawLine(25 + logoX + i, 5 + logoY + i, 21 + logoX + i, 15 + logoY + i);
            og.drawLine(21 + logoX + i, 15 + logoY + i, 26 + logoX + i, 15 + logoY + i);
            og.drawLine(26 + logoX + i, 15 + logoY + i, 30 + logoX + i, 5 + logoY + i);
            og.drawLine(35 + logoX + i, 5 + logoY + i, 41 + logoX + i, 5 + logoY + i);
            og.drawLine(38 + logoX + i, 5 + logoY + i, 34 + logoX + i, 15 + logoY + i);
            og.drawLine(45 + logoX + i, 5 + logoY + i, 41 + logoX + i, 15 + logoY + i);
            og.drawLine(41 + logoX + i, 15 + logoY + i, 46 + logoX + i, 15 + logoY + i);
            og.drawLine(46 + logoX + i, 15 + logoY + i, 50 + logoX + i, 5 + logoY + i);
            og.drawLine(55 + logoX + i, 5 + logoY + i, 51 + logoX + i, 15 + logoY + i);
            og.drawLine(55 + logoX + i, 5 + logoY + i, 60 + logoX + i, 5 + logoY + i);
            og.drawLine(60 + logoX + i, 5 + logoY + i, 58 + logoX + i, 10 + logoY + i);
            og.drawLine(58 + logoX + i, 10 + logoY + i, 53 + logoX + i, 10 + logoY + i);
            og.drawLine(53 + logoX + i, 10 + logoY + i, 57 + logoX + i, 15 + logoY + i);
            og.drawLine(65 + logoX + i, 5 + logoY + i, 61 + logoX + i, 15 + logoY + i);
            og.drawLine(65 + logoX + i, 5 + logoY + i, 70 + logoX + i, 5 + logoY + i);
            og.drawLine(63 + logoX + i, 10 + logoY + i, 68 + logoX + i, 10 + logoY + i);
            og.drawLine(61 + logoX + i, 15 + logoY + i, 66 + logoX + i, 15 + logoY + i);
            og.drawLine(14 + logoX + i, 20 + logoY + i, 9 + logoX + i, 35 + logoY + i);
            og.drawLine(14 + logoX + i, 20 + logoY + i, 24 + logoX + i, 20 + logoY + i);
            og.drawLine(12 + logoX + i, 25 + logoY + i, 22 + logoX + i, 25 + logoY + i);
            og.drawLine(29 + logoX + i, 20 + logoY + i, 25 + logoX + i, 30 + logoY + i);
            og.drawLine(25 + logoX + i, 30 + logoY + i, 30 + logoX + i, 30 + logoY + i);
            og.drawLine(30 + logoX + i, 30 + logoY + i, 34 + logoX + i, 20 + logoY + i);
            og.drawLine(29 + logoX + i, 20 + logoY + i, 34 + logoX + i, 20 + logoY + i);
            og.drawLine(39 + logoX + i, 20 + logoY + i, 35 + logoX + i, 30 + logoY + i);
            og.drawLine(39 + logoX + i, 20 + logoY + i, 44 + logoX + i, 20 + logoY + i);
            og.drawLine(44 + logoX + i, 20 + logoY + i, 42 + logoX + i, 25 + logoY + i);
            og.drawLine(42 + logoX + i, 25 + logoY + i, 37 + logoX + i, 25 + logoY + i);
            og.drawLine(37 + logoX + i, 25 + logoY + i, 41 + logoX + i, 30 + logoY + i);
            og.drawLine(49 + logoX + i, 20 + logoY + i, 45 + logoX + i, 30 + logoY + i);
            og.drawLine(45 + logoX + i, 30 + logoY + i, 50 + logoX + i, 30 + logoY + i);
            og.drawLine(49 + logoX + i, 20 + logoY + i, 54 + logoX + i, 20 + logoY + i);
            og.drawLine(59 + logoX + i, 20 + logoY + i, 54 + logoX + i, 30 + logoY + i);
            og.drawLine(59 + logoX + i, 20 + logoY + i, 64 + logoX + i, 20 + logoY + i);
            og.drawLine(57 + logoX + i, 25 + logoY + i, 62 + logoX + i, 25 + logoY + i);
            og.drawLine(54 + logoX + i, 30 + logoY + i, 59 + logoX + i, 30 + logoY + i);

            // The underline starts at a fixed x of 14 and is not offset by logoX. It only lines up
            // under the logo because it grows after logoX has reached 0.
            if(revealWidth > 0) {
              og.drawLine(14 + i, 34 + i, 14 + revealWidth + i, 34 + i);
            }
          }
            // Five letters drawn near the bottom-right corner. Each offset is |nextInt() % 5| - 2,
            // a value from -2 to 2, taken from a Random reseeded with the clock on every paint, so
            // the letters jitter from frame to frame.
            if (revealWidth >= 5) {
            random = new Random(System.currentTimeMillis());
            drawRedText("R", getWidth() - 55 - ((Math.abs(random.nextInt() % 5) - 2)), getHeight() - 15 - ((Math.abs(random.nextInt() % 5) - 2)), og);
            drawRedText("e", getWidth() - 45 - ((Math.abs(random.nextInt() % 5) - 2)), getHeight() - 15 - ((Math.abs(random.nextInt() % 5) - 2)), og);
            drawRedText("D", getWidth() - 35 - ((Math.abs(random.nextInt() % 5) - 2)), getHeight() - 15 - ((Math.abs(random.nextInt() % 5) - 2)), og);
            drawRedText("U", getWidth() - 25 - ((Math.abs(random.nextInt() % 5) - 2)), getHeight() - 15 - ((Math.abs(random.nextInt() % 5) - 2)), og);
            drawRedText("X", getWidth() - 15 - ((Math.abs(random.nextInt() % 5) - 2)), getHeight() - 15 - ((Math.abs(random.nextInt() % 5) - 2)), og);
          }
          // The prompt appears once the underline has finished growing. This matches keyPressed,
          // which starts a new game on any key in this state.
          if (revealWidth >= getWidth() - 24) {
            drawGoldText("Press any key to start", getWidth() / 2, (getHeight() - 34) / 2 + 34, og);
          }
          break;

        case 4:
          // The game-over logo uses the same two-pass fade and shadow scheme as state 3 with a
          // different set of strokes. Its underline starts at x=36 and stops at width - 46.
          for (int i = 1; i > -1; i--) {
            int current = fadeLevel;
            if (i == 1) {
              current -= 200;
            }
            if (current < 0) {
              current = 0;
            }
            og.setColor(current, current, 0);

            og.drawLine(10 + logoX + i, 5 + logoY + i, 5 + logoX + i, 20 + logoY + i);
            og.drawLine(10 + logoX + i, 5 + logoY + i, 20 + logoX + i, 5 + logoY + i);
            og.drawLine(5 + logoX + i, 20 + logoY + i, 15 + logoX + i, 20 + logoY + i);
            og.drawLine(15 + logoX + i, 20 + logoY + i, 17 + logoX + i, 15 + logoY + i);
            og.drawLine(25 + logoX + i, 5 + logoY + i, 21 + logoX + i, 15 + logoY + i);
            og.drawLine(25 + logoX + i, 5 + logoY + i, 30 + logoX + i, 5 + logoY + i);
            og.drawLine(26 + logoX + i, 15 + logoY + i, 30 + logoX + i, 5 + logoY + i);
            og.drawLine(23 + logoX + i, 10 + logoY + i, 28 + logoX + i, 10 + logoY + i);
            og.drawLine(35 + logoX + i, 5 + logoY + i, 31 + logoX + i, 15 + logoY + i);
            og.drawLine(40 + logoX + i, 5 + logoY + i, 36 + logoX + i, 15 + logoY + i);
            og.drawLine(35 + logoX + i, 5 + logoY + i, 36 + logoX + i, 10 + logoY + i);
            og.drawLine(36 + logoX + i, 10 + logoY + i, 40 + logoX + i, 5 + logoY + i);
            og.drawLine(45 + logoX + i, 5 + logoY + i, 41 + logoX + i, 15 + logoY + i);
            og.drawLine(45 + logoX + i, 5 + logoY + i, 50 + logoX + i, 5 + logoY + i);
            og.drawLine(43 + logoX + i, 10 + logoY + i, 48 + logoX + i, 10 + logoY + i);
            og.drawLine(41 + logoX + i, 15 + logoY + i, 46 + logoX + i, 15 + logoY + i);
            og.drawLine(24 + logoX + i, 20 + logoY + i, 18 + logoX + i, 35 + logoY + i);
            og.drawLine(18 + logoX + i, 35 + logoY + i, 28 + logoX + i, 35 + logoY + i);
            og.drawLine(28 + logoX + i, 35 + logoY + i, 34 + logoX + i, 20 + logoY + i);
            og.drawLine(24 + logoX + i, 20 + logoY + i, 34 + logoX + i, 20 + logoY + i);
            og.drawLine(39 + logoX + i, 20 + logoY + i, 38 + logoX + i, 30 + logoY + i);
            og.drawLine(38 + logoX + i, 30 + logoY + i, 44 + logoX + i, 20 + logoY + i);
            og.drawLine(49 + logoX + i, 20 + logoY + i, 44 + logoX + i, 30 + logoY + i);
            og.drawLine(49 + logoX + i, 20 + logoY + i, 54 + logoX + i, 20 + logoY + i);
            og.drawLine(47 + logoX + i, 25 + logoY + i, 52 + logoX + i, 25 + logoY + i);
            og.drawLine(44 + logoX + i, 30 + logoY + i, 49 + logoX + i, 30 + logoY + i);
            og.drawLine(59 + logoX + i, 20 + logoY + i, 55 + logoX + i, 30 + logoY + i);
            og.drawLine(59 + logoX + i, 20 + logoY + i, 64 + logoX + i, 20 + logoY + i);
            og.drawLine(64 + logoX + i, 20 + logoY + i, 62 + logoX + i, 25 + logoY + i);
            og.drawLine(62 + logoX + i, 25 + logoY + i, 57 + logoX + i, 25 + logoY + i);
            og.drawLine(57 + logoX + i, 25 + logoY + i, 61 + logoX + i, 30 + logoY + i);
            if (revealWidth > 0) {
              og.drawLine(36 + i, 34 + i, 36 + revealWidth + i, 34 + i);
            }
          }
          // The kill total appears only once the underline is complete, which is also the point
          // from which keyPressed accepts a key.
          if (revealWidth >= getWidth() - 46) {
            if (killCount == 1) {
              drawGoldText(killCount + " confirmed kill.", getWidth() / 2, (getHeight() - 34) / 2 + 34, og);
            }
            else {
              drawGoldText(killCount + " confirmed kills.", getWidth() / 2, (getHeight() - 34) / 2 + 34, og);
            }
          }
          break;

        // The starbase shows the selected action and, for repairs and upgrades, the price against
        // the current credits. The price line is drawn red when the player cannot afford it, using
        // the same test keyPressed applies before charging.
        case 5:
          og.setColor(255, 255, 0);
          og.drawRect(5, 5, getWidth() - 10, getHeight() - 10);
          drawGoldText("-= Starbase =-", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("<<  " + starbaseMenu[starbaseSelection] + "  >>", getWidth() / 2, (getHeight() / 6) * 3, og);

          // The repair price is 10 credits per missing hull point. For maxHealth 20 and health 12
          // that is 80.
          if (starbaseMenu[starbaseSelection].equals("Repair ship")) {
            if (fleet.units[0].credits < (fleet.units[0].maxHealth - fleet.units[0].health) * 10) {
              drawRedText(((fleet.units[0].maxHealth - fleet.units[0].health) * 10) + " / " + fleet.units[0].credits + " credits", getWidth() / 2, (getHeight() / 6) * 4, og);
            }
            else {
              drawGoldText(((fleet.units[0].maxHealth - fleet.units[0].health) * 10) + " / " + fleet.units[0].credits + " credits", getWidth() / 2, (getHeight() / 6) * 4, og);
            }
          }
          // Each upgrade shows the next item and its price. Once the level is at the last table
          // entry, nothing below the menu line is drawn.
          if (starbaseMenu[starbaseSelection].equals("Upgrade ship")) {
            if (shipLevel < shipNames.length - 1) {
              drawGoldText(shipNames[shipLevel + 1], getWidth() / 2, (getHeight() / 6) * 4, og);
              if (fleet.units[0].credits < shipPrices[shipLevel + 1]) {
                drawRedText(shipPrices[shipLevel + 1] + " / " + fleet.units[0].credits + " credits", getWidth() / 2, (getHeight() / 6) * 5, og);
              }
              else {
                drawGoldText(shipPrices[shipLevel + 1] + " / " + fleet.units[0].credits + " credits", getWidth() / 2, (getHeight() / 6) * 5, og);
              }
            }
          }
          if (starbaseMenu[starbaseSelection].equals("Upgrade shields")) {
            if (shieldLevel < shieldNames.length - 1) {
              drawGoldText(shieldNames[shieldLevel + 1], getWidth() / 2, (getHeight() / 6) * 4, og);
              if (fleet.units[0].credits < shieldPrices[shieldLevel + 1]) {
                drawRedText(shieldPrices[shieldLevel + 1] + " / " + fleet.units[0].credits + " credits", getWidth() / 2, (getHeight() / 6) * 5, og);
              }
              else {
                drawGoldText(shieldPrices[shieldLevel + 1] + " / " + fleet.units[0].credits + " credits", getWidth() / 2, (getHeight() / 6) * 5, og);
              }
            }
          }
          if (starbaseMenu[starbaseSelection].equals("Upgrade lasers")) {
            if (laserLevel < laserNames.length - 1) {
              drawGoldText(laserNames[laserLevel + 1], getWidth() / 2, (getHeight() / 6) * 4, og);
              if (fleet.units[0].credits < laserPrices[laserLevel + 1]) {
                drawRedText(laserPrices[laserLevel + 1] + " / " + fleet.units[0].credits + " credits", getWidth() / 2, (getHeight() / 6) * 5, og);
              }
              else {
                drawGoldText(laserPrices[laserLevel + 1] + " / " + fleet.units[0].credits + " credits", getWidth() / 2, (getHeight() / 6) * 5, og);
              }
            }
          }
          if (starbaseMenu[starbaseSelection].equals("Upgrade missiles")) {
            if (missileLevel < missileNames.length - 1) {
              drawGoldText(missileNames[missileLevel + 1], getWidth() / 2, (getHeight() / 6) * 4, og);
              if (fleet.units[0].credits < missilePrices[missileLevel + 1]) {
                drawRedText(missilePrices[missileLevel + 1] + " / " + fleet.units[0].credits + " credits", getWidth() / 2, (getHeight() / 6) * 5, og);
              }
              else {
                drawGoldText(missilePrices[missileLevel + 1] + " / " + fleet.units[0].credits + " credits", getWidth() / 2, (getHeight() / 6) * 5, og);
              }
            }
          }
          break;

        // Shows the rank reached. updateFrame's case 6 advances rank past every threshold
        // killCount has met, which can be several ranks at once.
        case 6:
          og.setColor(255, 255, 0);
          og.drawRect(5, 5, getWidth() - 10, getHeight() - 10);
          drawGoldText("Congratulations! You", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("have been promoted", getWidth() / 2, (getHeight() / 6) * 2, og);
          drawGoldText("to the rank of:", getWidth() / 2, (getHeight() / 6) * 3, og);
          drawGoldText(rankNames[rank], getWidth() / 2, (getHeight() / 6) * 4, og);
          og.drawImage(rankImages[rank], getWidth() / 2, (getHeight() / 6) * 5 - 1, Graphics.VCENTER | Graphics.HCENTER);
          break;

        case 7:
          og.setColor(255, 255, 0);
          og.drawRect(5, 5, getWidth() - 10, getHeight() - 10);
          drawGoldText("-= Statistics =-", getWidth() / 2, getHeight() / 6, og);

          drawGoldText(killCount + " confirmed kills.", getWidth() / 2, (getHeight() / 6) * 2, og);
          // distance counts frames, so 500 frames show as 10 light years.
          drawGoldText( (distance / 50) + " light years flown.", getWidth() / 2, (getHeight() / 6) * 3, og);
          drawGoldText(fleet.units[0].credits + " credits.", getWidth() / 2, (getHeight() / 6) * 4, og);
          drawGoldText("Rank: " + rankNames[rank], getWidth() / 2, (getHeight() / 6) * 5, og);
          break;

        // The intro splash fills the screen white over the stars, then draws the three sliding
        // images, grey vertical lines and single-pixel sparkles. Subtracting introOffsetY from
        // each y makes the whole scene jolt upward.
        case 8:
          og.setColor(255, 255, 255);
          og.fillRect(0, 0, getWidth(), getHeight());

          // Shake it if it isnt shook
          og.drawImage(lostImage, getWidth() / 2 + 10, introBannerY - introOffsetY, Graphics.BOTTOM | Graphics.HCENTER);
          og.drawImage(entryImage, introShipX, getHeight() / 2 - introOffsetY, Graphics.VCENTER | Graphics.RIGHT);
          og.drawImage(codeImage, getWidth() / 2 + 5, getHeight() - introFooterY - introOffsetY, Graphics.TOP | Graphics.HCENTER);

          og.setColor(100, 100, 100);
          // The grey colour set here is also used for the sparkles, because nothing between the
          // two loops changes it.
          for (int i = 0; i < introStreakX.length; i++) {
            og.drawLine(introStreakX[i], 0, introStreakX[i], getHeight());
          }

          for (int i = 0; i < introSparkles.length; i++) {
            og.drawLine(introSparkles[i][0], introSparkles[i][1], introSparkles[i][0], introSparkles[i][1]);
          }
          break;

        case 9:
          og.setColor(255, 255, 0);
          drawGoldText("CONTROL TYPE", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("<<  " + controlTypes[selection] + "  >>", getWidth() / 2, (getHeight() / 6) * 3, og);
          break;

        case 10:
          og.setColor(255, 255, 0);
          drawGoldText("GAME TYPE", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("<<  " + gameTypes[selection] + "  >>", getWidth() / 2, (getHeight() / 6) * 3, og);
          break;

        case 11:
          og.setColor(255, 255, 0);
          og.drawRect(5, 5, getWidth() - 10, getHeight() - 10);
          drawGoldText("Game saved.", getWidth() / 2, (getHeight() / 6) * 3, og);
          break;

        case 12:
          og.setColor(255, 255, 0);
          drawGoldText("Select Callsign", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("<<  " + callsigns[selection] + "  >>", getWidth() / 2, (getHeight() / 6) * 3, og);
          break;

        case 13:
          og.setColor(255, 255, 0);
          drawGoldText("Select Squadron", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("<<  " + squadronNames[selection] + "  >>", getWidth() / 2, (getHeight() / 6) * 3, og);
          drawGoldText("'" + squadronQuotes[selection] + "'", getWidth() / 2, (getHeight() / 6) * 5, og);
          break;

        case 14:
          drawGoldText("2064: It has now been", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("over a decade since the", getWidth() / 2, (getHeight() / 6) * 2, og);
          drawGoldText("solar system's sun", getWidth() / 2, (getHeight() / 6) * 3, og);
          drawGoldText("collapsed, opening a", getWidth() / 2, (getHeight() / 6) * 4, og);
          drawGoldText("massive worm hole", getWidth() / 2, (getHeight() / 6) * 5, og);
          break;

        case 15:
          drawGoldText("allowing through the", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("ruthless invading army", getWidth() / 2, (getHeight() / 6) * 2, og);
          drawGoldText("of The Fallen. You are a", getWidth() / 2, (getHeight() / 6) * 3, og);
          drawGoldText("fresh recruit out of the", getWidth() / 2, (getHeight() / 6) * 4, og);
          drawGoldText("academy, you have spent", getWidth() / 2, (getHeight() / 6) * 5, og);
          break;

        case 16:
          drawGoldText("most of your life", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("knowing nothing but war", getWidth() / 2, (getHeight() / 6) * 2, og);
          drawGoldText("- now it is your chance", getWidth() / 2, (getHeight() / 6) * 3, og);
          drawGoldText("to get payback for all", getWidth() / 2, (getHeight() / 6) * 4, og);
          drawGoldText("the friends and family", getWidth() / 2, (getHeight() / 6) * 5, og);
          break;

        case 17:
          drawGoldText("you've lost to The", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("Fallen and to show them", getWidth() / 2, (getHeight() / 6) * 2, og);
          drawGoldText("once and for all that", getWidth() / 2, (getHeight() / 6) * 3, og);
          drawGoldText("they are not welcome", getWidth() / 2, (getHeight() / 6) * 4, og);
          drawGoldText("in this galaxy.", getWidth() / 2, (getHeight() / 6) * 5, og);
          break;

        case 18:
          // The help pages list key bindings. The text mirrors the checks in keyPressed case 2:
          // 2/8/4/6 and 1/3/7/9 steer, 5 fires lasers, * and # fire missiles, 0 pauses.
          drawGoldText("2 = Up", getWidth() / 2, getHeight() / 5, og);
          drawGoldText("8 = Down", getWidth() / 2, (getHeight() / 5) * 2, og);
          drawGoldText("4 = Left", getWidth() / 2, (getHeight() / 5) * 3, og);
          drawGoldText("6 = Right", getWidth() / 2, (getHeight() / 5) * 4, og);
          break;

        case 19:
          drawGoldText("5 = Fire lasers", getWidth() / 2, (getHeight() / 6) * 2, og);
          drawGoldText("* # = Fire missile", getWidth() / 2, (getHeight() / 6) * 3, og);
          drawGoldText("0 = Pause game", getWidth() / 2, (getHeight() / 6) * 4, og);
          break;

        case 20:
          // The help demo draws the real player ship's shield, health and missile gauges at fixed
          // rows next to labels. updateFrame's case 20 drains and refills those values so the
          // gauges move.
          if (fleet.units[0].shield > 0) {
            og.setColor(0, 55, 0);
            og.fillArc(6, ( (getHeight() / 6) * 2) - 9, 15, 15, 0,
                    (((fleet.units[0].shield * 1000) / fleet.units[0].maxShield) * 360 / 1000));
            og.setColor(0, 255, 0);
            og.fillArc(5,  (getHeight() / 6) * 2 - 10, 15, 15, 0,
                    (((fleet.units[0].shield * 1000 / fleet.units[0].maxShield) * 360) / 1000));
          }
          // Draw health
          if (fleet.units[0].health > 0) {
            og.setColor(55, 0, 0);
            og.fillArc(9, ( (getHeight() / 6) * 2 - 6), 9, 9, 0,
                    (((fleet.units[0].health * 1000 / fleet.units[0].maxHealth) * 360) / 1000));

            og.setColor(255, 0, 0);
            og.fillArc(8, ( (getHeight() / 6) * 2 - 7), 9, 9, 0,
                    (((fleet.units[0].health * 1000 / fleet.units[0].maxHealth) * 360) / 1000));
          }
          if (fleet.units[0].missiles > 0) {
            for (int i = 0; i < fleet.units[0].missiles; i++) {
              og.setColor(0, 255, 0);
              og.drawLine(6 + 3 * i, (getHeight() / 6) * 4, 6 + 3 * i, (getHeight() / 6) * 4 - 5);
              og.setColor(0, 55, 0);
              og.drawLine(7 + 3 * i, (getHeight() / 6) * 4 + 1, 7 + 3 * i, (getHeight() / 6) * 4 - 5);
            }
          }
          drawGoldText("= health & shields", (getWidth() / 3) * 2, (getHeight() / 6) * 2, og);
          drawGoldText("= no. of missiles", (getWidth() / 3) * 2, (getHeight() / 6) * 4, og);
          break;

        case 21:
          // States 21 to 28 are ending text pages. Each key press in keyPressed moves on by one
          // page.
          drawGoldText("As the Fallen", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("mothership erupts into", getWidth() / 2, (getHeight() / 6) * 2, og);
          drawGoldText("flames before you,", getWidth() / 2, (getHeight() / 6) * 3, og);
          drawGoldText("every other ship in", getWidth() / 2, (getHeight() / 6) * 4, og);
          drawGoldText("the Fallen's fleet", getWidth() / 2, (getHeight() / 6) * 5, og);
          break;

        case 22:
          drawGoldText("begins to self-destruct", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("and within minutes there", getWidth() / 2, (getHeight() / 6) * 2, og);
          drawGoldText("is not a single alien", getWidth() / 2, (getHeight() / 6) * 3, og);
          drawGoldText("fighter left.  Finally", getWidth() / 2, (getHeight() / 6) * 4, og);
          drawGoldText("the Fallen have been", getWidth() / 2, (getHeight() / 6) * 5, og);
          break;

        case 23:
          drawGoldText("defeated and the", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("humam race is safe", getWidth() / 2, (getHeight() / 6) * 2, og);
          drawGoldText("again - all thanks", getWidth() / 2, (getHeight() / 6) * 3, og);
          drawGoldText("to you!", getWidth() / 2, (getHeight() / 6) * 4, og);
          break;

        case 24:
          drawGoldText("As you land at Terran", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("HQ to join the", getWidth() / 2, (getHeight() / 6) * 2, og);
          drawGoldText("celebrations your", getWidth() / 2, (getHeight() / 6) * 3, og);
          drawGoldText("superior officer takes", getWidth() / 2, (getHeight() / 6) * 4, og);
          drawGoldText("you aside and tells you", getWidth() / 2, (getHeight() / 6) * 5, og);
          break;

        case 25:
          drawGoldText("he has a very important", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("mission for you. The", getWidth() / 2, (getHeight() / 6) * 2, og);
          drawGoldText("worm hole through which", getWidth() / 2, (getHeight() / 6) * 3, og);
          drawGoldText("the aliens came is still", getWidth() / 2, (getHeight() / 6) * 4, og);
          drawGoldText("open and there is", getWidth() / 2, (getHeight() / 6) * 5, og);
          break;

        case 26:
          drawGoldText("nothing to stop more", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("coming through in the", getWidth() / 2, (getHeight() / 6) * 2, og);
          drawGoldText("future - the only", getWidth() / 2, (getHeight() / 6) * 3, og);
          drawGoldText("solution is to take the", getWidth() / 2, (getHeight() / 6) * 4, og);
          drawGoldText("fight to the Fallen", getWidth() / 2, (getHeight() / 6) * 5, og);
          break;

        case 27:
          drawGoldText("homeworld and ensure", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("they never return again.", getWidth() / 2, (getHeight() / 6) * 2, og);
          drawGoldText("You have been chosen", getWidth() / 2, (getHeight() / 6) * 3, og);
          drawGoldText("to lead this dangerous", getWidth() / 2, (getHeight() / 6) * 4, og);
          drawGoldText("operation", getWidth() / 2, (getHeight() / 6) * 5, og);
          break;

        case 28:
          drawGoldText("- but that is", getWidth() / 2, getHeight() / 6, og);
          drawGoldText("another story...", getWidth() / 2, (getHeight() / 6) * 2, og);
          drawGoldText("CONGRATULATIONS!", getWidth() / 2, (getHeight() / 6) * 4, og);
          drawGoldText("THE END", getWidth() / 2, (getHeight() / 6) * 5, og);
          break;
      }

      // When a back buffer exists, the finished frame is copied onto the screen in one draw.
      if (backBuffer != null) {
        g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.RIGHT);
      }
    }



    /**
     * Game loop for the thread started in the constructor. It runs reset once, then updates and
     * repaints at most once per 66 ms, about 15 frames a second. The loop never exits.
     */
    public void run() {
      reset();
      while (true) {
        long frameStart = System.currentTimeMillis();
        // While paused, updateFrame is skipped, and with it the repaint request it makes, so the
        // screen keeps its last frame until the game is unpaused.
        if (!paused) {
          updateFrame();
        }
        // If a frame took 20 ms, the thread sleeps 46 ms. A frame that took 66 ms or longer is
        // followed directly by the next one.
        int renderTime = (int) (System.currentTimeMillis() - frameStart);
        if (renderTime < 66) {
          try {
            Thread.sleep(66 - renderTime);
          }
          catch (Exception ex) {}
        }

      }
    }

    /**
     * Puts the logo and menus back to their starting values and scatters the stars and streaks.
     * getWidth() and getHeight() must be known by then, since they are used as the modulus.
     */
    public void reset() {
      logoX = 50;
      logoY = 50;
      fadeLevel = 0;
      revealWidth = 0;
      animTick = 0;
      arcadeControls = false;
      arcadeMode = false;
      selection = 0;

      // Each star gets its own Random seeded with the clock plus its index. Math.abs of nextInt()
      // % n gives 0 to n-1.
      for (int i = 0; i < farStars.length; i++) {
        random = new Random(System.currentTimeMillis() + i);
        farStars[i][0] = Math.abs(random.nextInt() % getWidth());
        farStars[i][1] = Math.abs(random.nextInt() % getHeight());
      }

      for (int i = 0; i < nearStars.length; i++) {
        random = new Random(System.currentTimeMillis() + i);
        nearStars[i][0] = Math.abs(random.nextInt() % (getWidth()));
        nearStars[i][1] = Math.abs(random.nextInt() % getHeight());
      }

      for (int i = 0; i < streaks.length; i++) {
        random = new Random(System.currentTimeMillis() + i);
        // Streak size is 12 to 19 pixels.
        streaks[i][0] = Math.abs(random.nextInt() % 8) + 12;
        // % and * have equal precedence and group left to right, so this is (nextInt() % width) *
        // 3. Streaks start up to three screen widths to the right, which spreads their first
        // appearances out.
        streaks[i][1] = Math.abs(random.nextInt() % getWidth() * 3);
        streaks[i][2] = Math.abs(random.nextInt() % getHeight());
        streaks[i][3] = palette[Math.abs(random.nextInt() % 5)][0];
        streaks[i][4] = palette[Math.abs(random.nextInt() % 5)][1];
        streaks[i][5] = palette[Math.abs(random.nextInt() % 5)][2];
      }
    }

    /**
     * Resets all progress to a level-0 career game and builds a fresh player ship. It ends on the
     * main menu. loadGame calls it first and then overwrites the fields it reads from the save.
     */
    private void startNewGame() {
      // NEW GAME
      for (int i = 0; i < fleet.units.length; i++) {
        // Every slot is replaced by a default Ship before slot 0 is given the player's ship, which
        // clears any units left from the previous game.
        fleet.units[i] = new Ship();
      }
      killCount = 0;
      phaseTimer = 0;
      distance = 0;
      rank = 0;
      departOffset = 0;
      shipLevel = 0;
      laserLevel = 0;
      shieldLevel = 0;
      spareLevel = 0;
      missileLevel = 0;
      savedExtra = 0;
      callsignIndex = 0;
      squadronIndex = 0;
      // The player's ship gets the first callsign, the level-0 hull, shield, laser and missile
      // stats from the tables, the vertical middle of the screen, and the screen size. The other
      // arguments are fixed numbers.
      fleet.units[0] = new Ship(callsigns[callsignIndex], shipImages[shipLevel], getHeight() / 2, 1,
          hullValues[shipLevel], shieldCapacity[shieldLevel],
          80, shieldRecharge[shieldLevel], 3, 3, laserDamage[laserLevel], laserRate[laserLevel],
          8, missileCapacity[shipLevel], missileDamage[missileLevel], missileSalvo[missileLevel],
          0, 0, false, getWidth(), getHeight());
      // livesLeft 0 marks a career game. Choosing Arcade later sets it to 3.
      livesLeft = 0;
      killsSinceLife = 0;
      bossDefeated = false;
      screenState = 1;
    }

    /**
     * One frame of game logic. It scrolls both star layers, runs the animation or battle rules for
     * the current screen, then requests a repaint and waits for it.
     */
    private void updateFrame() {
      // Asks the VM to collect garbage on every frame, before the per-frame allocations of Random
      // objects and strings begin.
      System.gc();

      // Update near and far stars for starfield effect
      for (int i = 0; i < farStars.length; i++) {
        // A far star moves left 1 pixel per frame and, once x reaches 0, wraps to the right edge
        // at a new random height.
        if (farStars[i][0] > 0) {
          farStars[i][0]--;
        }
        else {
          random = new Random(System.currentTimeMillis() + i);
          farStars[i][0] = getWidth();
          farStars[i][1] = Math.abs(random.nextInt() % getHeight());
        }
      }
      for (int i = 0; i < nearStars.length; i++) {
        // Near stars move 2 pixels per frame and wrap once x is 0 or below, so x can briefly be -1
        // before the wrap.
        if (nearStars[i][0] > 0) {
          nearStars[i][0] -= 2;
        }
        else {
          random = new Random(System.currentTimeMillis() + i);
          nearStars[i][0] = getWidth();
          nearStars[i][1] = Math.abs(random.nextInt() % getHeight());
        }
      }

      switch (screenState) {
        case 1:
          break;

        case 2:
          // Starfield
          for (int i = 0; i < streaks.length; i++) {
            // Streaks scroll 2 pixels per frame. Once one is fully past the left edge (x < -size),
            // each frame gives it a 1-in-60 chance to respawn just beyond the right edge with a
            // new size, height and colour.
            streaks[i][1] -= 2;
            random = new Random(System.currentTimeMillis() + i);
            if (streaks[i][1] < 0 - streaks[i][0] && Math.abs(random.nextInt() % 60) == 1) {
              streaks[i][0] = Math.abs(random.nextInt() % 8) + 12;
              streaks[i][1] = getWidth() + streaks[i][0] * 2;
              streaks[i][2] = Math.abs(random.nextInt() % getHeight());
              streaks[i][3] = palette[Math.abs(random.nextInt() % 5)][0];
              streaks[i][4] = palette[Math.abs(random.nextInt() % 5)][1];
              streaks[i][5] = palette[Math.abs(random.nextInt() % 5)][2];
            }
          }
          // Update fleet
          fleet.update();

          // reward each destroyed enemy unit
          for (int i = 0; i < fleet.units.length; i++) {
            // The destroyed flag is cleared at the end of this block, so each kill is rewarded
            // exactly once. Only units whose isEnemy flag differs from the player's count.
            if (fleet.units[i].destroyed && fleet.units[i].isEnemy != fleet.units[0].isEnemy) {
              // killCount drives rank thresholds and the enemy tiers unlocked for spawning.
              killCount++;
              killsSinceLife++;
              // killsSinceLife is reset only here, so a life comes every 31st kill since the last
              // award, not for a streak. Career games keep livesLeft at 0 and never qualify.
              if (killsSinceLife > 30 && livesLeft > 0) { // Enough kills earn another life, up to nine
                livesLeft++;
                killsSinceLife = 0;
                if (livesLeft > 9) {
                  livesLeft = 9;
                }
              }
              // earn cash
              fleet.units[0].credits += fleet.units[i].credits;
              fleet.units[i].destroyed = false;
              // A destroyed unit in sweep mode with negative health is treated as the final boss.
              // Setting phaseTimer to waveLength lets the normal end-of-wave check take over once
              // the timer passes it on the next frame.
              if (fleet.units[i].mode == fleet.modeSweep && fleet.units[i].health < 0) {
                // defeated final boss
                System.out.println("FINAL BOSS DESTROYED");
                bossDefeated = true;
                phaseTimer = waveLength;
              }
            }
          }

          // Both counters run only while the player is alive, so time spent dead or on other
          // screens adds no distance.
          if (fleet.units[0].health > 0) {
            phaseTimer++;
            distance++;
          }

          // The wave ends when the timer has passed waveLength, countActive() is 1 and the player
          // is alive. Arcade just refills missiles and restarts the timer. Career stops the ship,
          // starts sliding it off, and sets shield to -100, which also keeps the shield arc from
          // being drawn.
          if (phaseTimer > waveLength && fleet.countActive() == 1 && fleet.units[0].health > 0) {
            if (arcadeMode) {
              fleet.units[0].missiles = fleet.units[0].maxMissiles;
              phaseTimer = 0;
            }
            else {
              fleet.units[0].speedX = 0;
              fleet.units[0].speedY = 0;
              // At 5 pixels per frame on a 176-pixel screen, departOffset passes the width after
              // 36 frames and the next screen is chosen below.
              departOffset += 5;
              fleet.units[0].shield = -100;
            }
          }

          // Once the ship has slid off screen, the game goes to the ending if the boss is dead, to
          // the promotion screen if killCount meets the next rank's threshold, and otherwise to
          // the starbase.
          if (phaseTimer > waveLength && fleet.countActive() == 1 && departOffset > getWidth()) {
            if (bossDefeated) {
              screenState = 21;
            }
            else {
              // rankKills[rank + 1] is the kill count needed for the next rank.
              if (killCount >= rankKills[rank + 1]) {
                screenState = 6;
              }
              else {
                screenState = 5;
              }
            }
          }
          // add new ships to current rank
          random = new Random(System.currentTimeMillis());
          // One more unit kind is unlocked per 25 kills, capped at the number of kinds in
          // unitStats. With 60 kills, highestUnitLevel is 3 and kinds 0 to 2 can spawn.
          int highestUnitLevel = (killCount / 25) + 1;
          if (highestUnitLevel > fleet.unitStats.length) {
            highestUnitLevel = fleet.unitStats.length;
          }
          // The cap rises by one per 500 frames of distance, from 4 up to 9. At distance 1500 it
          // is 7.
          int maxEnemies = (distance / 500) + 4;
          if (maxEnemies > 9) {
            maxEnemies = 9;
          }
          // A spawn needs room under the cap, an unfinished wave and a 1-in-8 roll (|nextInt() %
          // 8| == 1). It stops once distance reaches the boss threshold.
          if (fleet.countActive() < maxEnemies && phaseTimer < waveLength
              && (Math.abs(random.nextInt() % 8) == 1) && distance < waveLength * (fleet.unitStats.length + 3)) {
            int spawnKind;
            // Enemy kinds are accepted at once. A kind on the player's side (a wingman) is
            // kept only on a 1-in-4 roll, and only while countPlayerUnits() is at most 1.
            do {
              // Each retry draws a new kind from 0 to highestUnitLevel-1 from the same generator.
              spawnKind = Math.abs(random.nextInt() % (highestUnitLevel));
            } while (!fleet.unitIsEnemy[spawnKind] && Math.abs(random.nextInt() % 4) != 1
                    || !fleet.unitIsEnemy[spawnKind] && fleet.countPlayerUnits() > 1);
            fleet.spawnUnit(spawnKind, getWidth(), getHeight());
          }
          // With the 56 kinds in unitStats this needs distance above 600 * 59 = 35400 frames,
          // and the field must be down to one active unit.
          if (distance > waveLength * (fleet.unitStats.length + 3) && fleet.countActive() == 1 && departOffset < 1) {
            System.out.println("Final boss spawned");
            fleet.spawnNamedUnit("FINAL BOSS", "/boss.png",
                    getWidth() + 50, getHeight() / 2, -1, 1000, 400, 100, 3, 1, 1, 6, 2, 12, 0, 0, 0, 5, 10000, true, getWidth(), getHeight());
          }

          // All units jump into hyperspace at same time
          if (phaseTimer > waveLength && fleet.countPlayerUnits() > 1) {
            // When a wave ends with more than one player-side unit, every non-enemy unit not in
            // modeNone is switched to modeForward together.
            for (int i = 0; i < fleet.units.length; i++) {
              if (!fleet.units[i].isEnemy && fleet.units[i].mode != fleet.modeNone) {
                  fleet.units[i].mode = fleet.modeForward;
              }
            }
          }

          break;

        case 3:
          // The logo slide runs first. The underline only starts growing once logoX has reached 0,
          // in 5-pixel steps up to at least width - 24.
          if (logoX > 0) {
            logoX -= 2;
            logoY -= 2;
            fadeLevel += 10;
          }
          else {
            if (revealWidth < getWidth() - 24) {
              revealWidth += 5;
            }
          }
          break;

        case 4:
          if (logoX > 0) {
            logoX -= 2;
            logoY -= 2;
            fadeLevel += 10;
          }
          else {
            if (revealWidth < getWidth() - 46) {
              revealWidth += 5;
            }
          }
          break;

        case 6:
          // Raises rank past every threshold killCount already meets, while staying inside the 20
          // ranks. From rank 0 with 30 kills it steps to 1 (20) and 2 (25), then stops at 3 (40).
          while (rank < rankNames.length - 1 && killCount >= rankKills[rank + 1]) {
            rank++;
          }
          break;

        case 8:
          // The intro images slide in by one pixel per frame until they reach their resting
          // positions, then stay there.
          if (introBannerY < getHeight() / 3) {
            introBannerY++;
          }
          if (introShipX < getWidth() / 2 - 10) {
            introShipX++;
          }
          if (introFooterY < getHeight() / 3) {
            introFooterY++;
          }
          introTick++;
          // introTick goes 1, 2, 3 and then resets, so the lines and sparkles are re-randomized
          // every third frame. Seeding with the clock times (i+1) gives each line its own seed.
          if (introTick > 2) {
            introTick = 0;
            for (int i = 0; i < introStreakX.length; i++) {
              random = new Random(System.currentTimeMillis() * (i + 1));
              introStreakX[i] = Math.abs(random.nextInt() % getWidth());
            }
            for (int i = 0; i < introSparkles.length; i++) {
              random = new Random(System.currentTimeMillis() * (i + 1));
              introSparkles[i][0] = Math.abs(random.nextInt() % getWidth());
              introSparkles[i][1] = Math.abs(random.nextInt() % getHeight());
            }
            // Any shake is cleared before a new 1-in-10 roll decides whether to shake again, so a
            // jolt lasts at most three frames unless it is rolled again.
            if (introOffsetY > 0) {
              introOffsetY = 0;
            }
            if (Math.abs(random.nextInt() % 10) == 1) {
              introOffsetY = Math.abs(random.nextInt() % 20);
            }
          }
          break;

        case 20:
          // Every fourth frame, the help demo takes one point from the shield, or from health once
          // the shield is empty. When both are empty it restores them to full, so the gauges loop.
          // With a 6-point shield and 15-point hull a full cycle takes about 21 steps, or 84
          // frames.
          animTick++;
          if (animTick > 3) {
            animTick = 0;
            if (fleet.units[0].shield > 0) {
              fleet.units[0].shield--;
            }
            else {
              if (fleet.units[0].health > 0) {
                fleet.units[0].health--;
              }
              else {
                fleet.units[0].health = fleet.units[0].maxHealth;
                fleet.units[0].shield = fleet.units[0].maxShield;
              }
            }
            // The demo missile count drops by one per step and refills when it reaches 0.
            fleet.units[0].missiles--;
            if (fleet.units[0].missiles == 0) {
              fleet.units[0].missiles = fleet.units[0].maxMissiles;
            }
          }
          break;
      }

      // Request Repaint
      repaint();
      // serviceRepaints blocks until the pending paint has run, so each frame is drawn from the
      // finished state before the next update starts.
      serviceRepaints();
    }

    /**
     * The negative codes are the handset's direction keys (-1 to -4) and select key (-5).
     */
    public void keyPressed(int keyCode) {
        // Handles one key press according to the current screen. Most screens only move a cursor
        // or step to the next screen, while battle and starbase keys change the player's ship.
        switch (screenState) {
            case 1: // MAIN MENU
                // Up and left both move the cursor back, and down and right both move it forward.
                if (keyCode == -1 || keyCode == KEY_NUM2) {
                  selection--;
                }
                if (keyCode == -2 || keyCode == KEY_NUM8) {
                  selection++;
                }
                if (keyCode == -3 || keyCode == KEY_NUM4) {
                  selection--;
                }
                if (keyCode == -4 || keyCode == KEY_NUM6) {
                  selection++;
                }

                // Out-of-range values wrap, so pressing up on the first entry selects the last
                // one, "Intro".
                if (selection < 0) {
                  selection = mainMenu.length - 1;
                }
                if (selection > mainMenu.length - 1) {
                  selection = 0;
                }

                if (keyCode == -5 || keyCode == KEY_NUM5) {
                  // New Game resets selection to 0, so the control-type screen starts on
                  // "Realistic". Because mainMenu[0] is "New Game", the later checks in this same
                  // press do not match.
                  if (mainMenu[selection].equals("New Game")) {
                    selection = 0;
                    screenState = 9;
                  }
                  if (mainMenu[selection].equals("Load Game")) {
                    loadGame();
                  }
                  if (mainMenu[selection].equals("Intro")) {
                    screenState = 14;
                  }
                  if (mainMenu[selection].equals("Help")) {
                    screenState = 18;
                  }
                }
                break;

            case 2: // GAME
                // Steering, firing and pausing work only while the ship is controllable, alive and
                // not departing. Any other key press during battle goes to the death-handling
                // branch.
                if (fleet.units[0].controllable && fleet.units[0].health > 0 && departOffset == 0) {
                  // With realistic controls each press adds or removes 1 speed unit on an axis,
                  // and the speed stays until another press changes it. The 1, 3, 7 and 9 keys
                  // change both axes.
                  if (!arcadeControls) {
                    if (keyCode == -1 || keyCode == KEY_NUM2) {
                      fleet.units[0].speedY--;
                    }
                    if (keyCode == -2 || keyCode == KEY_NUM8) {
                      fleet.units[0].speedY++;
                    }
                    if (keyCode == -3 || keyCode == KEY_NUM4) {
                      fleet.units[0].speedX--;
                    }
                    if (keyCode == -4 || keyCode == KEY_NUM6) {
                      fleet.units[0].speedX++;
                    }
                    if (keyCode == KEY_NUM1) {
                      fleet.units[0].speedY--;
                      fleet.units[0].speedX--;
                    }
                    if (keyCode == KEY_NUM3) {
                      fleet.units[0].speedY--;
                      fleet.units[0].speedX++;
                    }
                    if (keyCode == KEY_NUM7) {
                      fleet.units[0].speedY++;
                      fleet.units[0].speedX--;
                    }
                    if (keyCode == KEY_NUM9) {
                      fleet.units[0].speedY++;
                      fleet.units[0].speedX++;
                    }
                  }
                  else {
                    // With arcade controls a press sets speed to exactly 2 in the chosen
                    // direction, and keyReleased sets it back to 0.
                    if (keyCode == -1 || keyCode == KEY_NUM2) {
                      fleet.units[0].speedY = -2;
                    }
                    if (keyCode == -2 || keyCode == KEY_NUM8) {
                      fleet.units[0].speedY = 2;
                    }
                    if (keyCode == -3 || keyCode == KEY_NUM4) {
                      fleet.units[0].speedX = -2;
                    }
                    if (keyCode == -4 || keyCode == KEY_NUM6) {
                      fleet.units[0].speedX = 2;
                    }
                    if (keyCode == KEY_NUM1) {
                      fleet.units[0].speedY = -2;
                      fleet.units[0].speedX = -2;
                    }
                    if (keyCode == KEY_NUM3) {
                      fleet.units[0].speedY = -2;
                      fleet.units[0].speedX = 2;
                    }
                    if (keyCode == KEY_NUM7) {
                      fleet.units[0].speedY = 2;
                      fleet.units[0].speedX = -2;
                    }
                    if (keyCode == KEY_NUM9) {
                      fleet.units[0].speedY = 2;
                      fleet.units[0].speedX = 2;
                    }
                  }
                  // Uses one missile and spawns a "Missile" unit at the player's position, heading
                  // the same way and carrying the ship's current missileDamage and missileSalvo.
                  if ((keyCode == KEY_STAR || keyCode == KEY_POUND) && fleet.units[0].missiles > 0) {
                    fleet.units[0].missiles--;
                    fleet.spawnNamedUnit("Missile", "/missile1.png", fleet.units[0].posX, fleet.units[0].posY,
                            fleet.units[0].direction, fleet.units[0].missileDamage, 0, 0, 0, fleet.units[0].missileSalvo,
                            fleet.units[0].missileSalvo, 0, 0, 0, 0, 0, 0, 4, 1, false, getWidth(), getHeight());
                  }
                  // The laser hit test runs once per press, not per frame, and damages every enemy
                  // in line ahead, not just the nearest.
                  if (keyCode ==  -5 || keyCode == KEY_NUM5) {
                    fleet.units[0].firing = true;
                    // check if hit anything with laser
                    for (int o = 1; o < fleet.units.length; o++) {
                      // A unit counts as ahead when its left edge is to the right of the player's
                      // right edge, and in line when the player's centre y is strictly between its
                      // top and bottom. Example: player at x 20 and width 16 has its right edge at
                      // 28; a target at x 60 and width 20 has its left edge at 50, so it is ahead.
                      // At y 45 with height 12 it spans 39 to 51, so a player at y 40 hits it.
                      if (fleet.units[0].posX + fleet.units[0].image.getWidth() / 2 < fleet.units[o].posX - fleet.units[o].image.getWidth() / 2) {
                        if (fleet.units[0].posY < fleet.units[o].posY + fleet.units[o].image.getHeight() / 2) {
                          if (fleet.units[0].posY > fleet.units[o].posY - fleet.units[o].image.getHeight() / 2) {
                            if (fleet.units[o].isEnemy) {
                              fleet.units[o].takeDamage(fleet.units[0].weaponDamage);
                            }
                          }
                        }
                      }
                    }
                  }
                  // togglePause is reachable only here, so pausing works only in battle. Pressing
                  // 0 again unpauses, since the gating conditions cannot change while updates are
                  // stopped.
                  if (keyCode == KEY_NUM0) {
                      togglePause();
                  }
                }
                else {
                  // Ship destroyed - lose a life (if arcade)
                  if (fleet.units[0].health < -15) {
                    // A life is lost only when a key is pressed while health is below -15, so the
                    // game waits for a press after the ship is destroyed. Career games start this
                    // branch with livesLeft 0, reach -1 and go straight to game over.
                    livesLeft--;
                    if (livesLeft < 1) {
                      // Game over (arcade)
                      logoX = 50;
                      // The logo fields are rewound so the game-over screen replays its slide and
                      // underline from the start.
                      logoY = 50;
                      fadeLevel = 0;
                      revealWidth = 0;
                      screenState = 4;
                    }
                    else {
                      // Reset player ship
                      fleet.units[0].health = fleet.units[0].maxHealth;
                      // The respawned ship is given full health and shield, is stopped, and is
                      // placed at x 15 in the vertical middle of the screen.
                      fleet.units[0].shield = fleet.units[0].maxShield;
                      fleet.units[0].speedX = 0;
                      fleet.units[0].speedY = 0;
                      fleet.units[0].posX = 15;
                      fleet.units[0].posY = getHeight() / 2;
                      fleet.units[0].controllable = true;
                    }
                  }
                }
                break;

            case 3: // STARTUP SCREEN
                // Any key on the logo screen starts a fresh game, which lands on the main menu.
                startNewGame();
                break;

            case 4:// GAME OVER
                // Keys are ignored until the game-over underline has finished growing.
                if (revealWidth >= getWidth() - 46) {
                  startNewGame();
                }
                break;

            case 5: // STARBASE
                // Starbase navigation uses the same keys and wrapping as the main menu, over the 8
                // starbase actions.
                if (keyCode == -1 || keyCode == KEY_NUM2) {
                  starbaseSelection--;
                }
                if (keyCode == -2 || keyCode == KEY_NUM8) {
                  starbaseSelection++;
                }
                if (keyCode == -3 || keyCode == KEY_NUM4) {
                  starbaseSelection--;
                }
                if (keyCode == -4 || keyCode == KEY_NUM6) {
                  starbaseSelection++;
                }
                if (starbaseSelection < 0) {
                  starbaseSelection = starbaseMenu.length - 1;
                }
                if (starbaseSelection > starbaseMenu.length - 1) {
                  starbaseSelection = 0;
                }

                if (keyCode == -5 || keyCode == KEY_NUM5) {
                  if (starbaseMenu[starbaseSelection].equals("View stats")) {
                    screenState = 7;
                  }
                  if (starbaseMenu[starbaseSelection].equals("Repair ship")) {
                    // Repair is all or nothing. Credits must cover 10 per missing hull point, and
                    // if they do, health is set back to maxHealth.
                    if (fleet.units[0].credits >= (fleet.units[0].maxHealth - fleet.units[0].health) * 10) {
                      fleet.units[0].credits -= (fleet.units[0].maxHealth - fleet.units[0].health) * 10;
                      fleet.units[0].health = fleet.units[0].maxHealth;
                    }
                  }
                  // Departing starts a new wave: phaseTimer and departOffset are cleared, and the
                  // ship is stopped and placed at x 15, mid-height. Shields and missiles are
                  // refilled, but health is not.
                  if (starbaseMenu[starbaseSelection].equals("Depart")) {
                    starbaseSelection = 0;
                    phaseTimer = 0;
                    departOffset = 0;
                    fleet.units[0].speedX = 0;
                    fleet.units[0].speedY = 0;
                    fleet.units[0].posX = 15;
                    fleet.units[0].posY = getHeight() / 2;
                    fleet.units[0].shield = fleet.units[0].maxShield;
                    fleet.units[0].missiles = fleet.units[0].maxMissiles;
                    screenState = 2;
                  }
                  // saveGame switches to the saved notice only when it succeeds. A failed save
                  // leaves the starbase on screen.
                  if (starbaseMenu[starbaseSelection].equals("Save game")) {
                    saveGame();
                  }
                  if (starbaseMenu[starbaseSelection].equals("Upgrade ship")) {
                    if (shipLevel < shipNames.length - 1) {
                      // A purchase always buys the next level. With 500 credits at shipLevel 2,
                      // the next price is 450, leaving 50 credits, hull 40 and 7 missiles. The new
                      // ship also arrives fully repaired and armed.
                      if (fleet.units[0].credits >= shipPrices[shipLevel + 1]) {
                        fleet.units[0].credits -= shipPrices[shipLevel + 1];
                        shipLevel++;
                        fleet.units[0].maxHealth = hullValues[shipLevel];
                        fleet.units[0].health = hullValues[shipLevel];
                        fleet.units[0].missiles = missileCapacity[shipLevel];
                        fleet.units[0].maxMissiles = missileCapacity[shipLevel];
                        fleet.units[0].imagePath = shipImages[shipLevel];
                        try {
                          // If the new image cannot be loaded, the ship keeps its previous image
                          // while its stats are already upgraded.
                          fleet.units[0].image = Image.createImage(fleet.units[0].imagePath);
                        }
                        catch (IOException ex) {
                          // do nothing
                        }
                      }
                    }
                  }
                  if (starbaseMenu[starbaseSelection].equals("Upgrade shields")) {
                    if (shieldLevel < shieldNames.length - 1) {
                      // A shield purchase fills the new capacity at once and copies the new
                      // recharge value.
                      if (fleet.units[0].credits >= shieldPrices[shieldLevel + 1]) {
                        fleet.units[0].credits -= shieldPrices[shieldLevel + 1];
                        shieldLevel++;
                        fleet.units[0].maxShield = shieldCapacity[shieldLevel];
                        fleet.units[0].shield = shieldCapacity[shieldLevel];
                        fleet.units[0].shieldRecharge = shieldRecharge[shieldLevel];

                      }
                    }
                  }
                  if (starbaseMenu[starbaseSelection].equals("Upgrade lasers")) {
                    if (laserLevel < laserNames.length - 1) {
                      // A laser purchase changes weaponDamage, used by the hit test above, and
                      // reloadTime.
                      if (fleet.units[0].credits >= laserPrices[laserLevel + 1]) {
                        fleet.units[0].credits -= laserPrices[laserLevel + 1];
                        laserLevel++;
                        fleet.units[0].weaponDamage = laserDamage[laserLevel];
                        fleet.units[0].reloadTime = laserRate[laserLevel];
                      }
                    }
                  }
                  if (starbaseMenu[starbaseSelection].equals("Upgrade missiles")) {
                    if (missileLevel < missileNames.length - 1) {
                      // A missile purchase changes only damage and salvo. The missile count and
                      // capacity follow the ship level.
                      if (fleet.units[0].credits >= missilePrices[missileLevel + 1]) {
                        fleet.units[0].credits -= missilePrices[missileLevel + 1];
                        missileLevel++;
                        fleet.units[0].missileDamage = missileDamage[missileLevel];
                        fleet.units[0].missileSalvo = missileSalvo[missileLevel];
                      }
                    }
                  }
                }
                break;

            case 6: // RANK UP !!
                // Any key leaves the promotion screen: to the ending if the boss is already dead,
                // otherwise to the starbase.
                if (bossDefeated) {
                  screenState = 21;
                }
                else {
                  screenState = 5;
                }
                break;

            case 7: // VIEW STATS
                // Any key on the statistics screen returns to the starbase.
                screenState = 5;
                break;

            case 8: // INTRO
                // Any key on the intro splash moves to the logo screen, whose logoX, logoY,
                // fadeLevel and revealWidth values were set by reset.
                screenState = 3;
                break;

            case 9: // REALISTIC/ARCADE CONTROLS
                if (keyCode == -1 || keyCode == KEY_NUM2) {
                  selection--;
                }
                if (keyCode == -2 || keyCode == KEY_NUM8) {
                  selection++;
                }
                if (keyCode == -3 || keyCode == KEY_NUM4) {
                  selection--;
                }
                if (keyCode == -4 || keyCode == KEY_NUM6) {
                  selection++;
                }
                if (selection < 0) {
                  selection = controlTypes.length - 1;
                }
                if (selection > controlTypes.length - 1) {
                  selection = 0;
                }

                if (keyCode == -5 || keyCode == KEY_NUM5) {
                  // Only the exact text "Realistic" selects realistic controls. Any other entry
                  // turns on arcade controls.
                  if (controlTypes[selection].equals("Realistic")) {
                    arcadeControls = false;
                  }
                  else {
                    arcadeControls = true;
                  }
                  selection = 0;
                  screenState = 10;
                }
                break;

            case 10: // CAREER/ARCADE
                if (keyCode == -1 || keyCode == KEY_NUM2) {
                  selection--;
                }
                if (keyCode == -2 || keyCode == KEY_NUM8) {
                  selection++;
                }
                if (keyCode == -3 || keyCode == KEY_NUM4) {
                  selection--;
                }
                if (keyCode == -4 || keyCode == KEY_NUM6) {
                  selection++;
                }
                if (selection < 0) {
                  selection = gameTypes.length - 1;
                }
                if (selection > gameTypes.length - 1) {
                  selection = 0;
                }

                if (keyCode == -5 || keyCode == KEY_NUM5) {
                  // As with the control type, any entry other than "Career" counts as arcade.
                  if (gameTypes[selection].equals("Career")) {
                    arcadeMode = false;
                  }
                  else {
                    arcadeMode = true;
                  }
                  selection = 0;
                  if (arcadeMode) {
                    // Arcade goes straight into battle with 3 lives, skipping the callsign and
                    // squadron screens.
                    livesLeft = 3;
                    screenState = 2;
                  }
                  else {
                    random = new Random(System.currentTimeMillis());
                    // Career starts the callsign cursor at a random index from 0 to
                    // callsigns.length - 1.
                    selection = Math.abs(random.nextInt() % callsigns.length);
                    screenState = 12;
                  }
                }
                break;

            case 11: // SAVE GAME
                screenState = 5;
                break;

            case 12: // CALLSIGN
                if (keyCode == -1 || keyCode == KEY_NUM2) {
                  selection--;
                }
                if (keyCode == -2 || keyCode == KEY_NUM8) {
                  selection++;
                }
                if (keyCode == -3 || keyCode == KEY_NUM4) {
                  selection--;
                }
                if (keyCode == -4 || keyCode == KEY_NUM6) {
                  selection++;
                }
                if (selection < 0) {
                  selection = callsigns.length - 1;
                }
                if (selection > callsigns.length - 1) {
                  selection = 0;
                }

                if (keyCode == -5 || keyCode == KEY_NUM5) {
                  // The chosen callsign is stored, and the squadron cursor starts at a random
                  // squadron.
                  callsignIndex = selection;
                  random = new Random(System.currentTimeMillis());
                  selection = Math.abs(random.nextInt() % squadronNames.length);
                  screenState = 13;
                }
                break;

            case 13: // SQUADRON NAME
                if (keyCode == -1 || keyCode == KEY_NUM2) {
                  selection--;
                }
                if (keyCode == -2 || keyCode == KEY_NUM8) {
                  selection++;
                }
                if (keyCode == -3 || keyCode == KEY_NUM4) {
                  selection--;
                }
                if (keyCode == -4 || keyCode == KEY_NUM6) {
                  selection++;
                }
                if (selection < 0) {
                  selection = squadronNames.length - 1;
                }
                if (selection > squadronNames.length - 1) {
                  selection = 0;
                }

                if (keyCode == -5 || keyCode == KEY_NUM5) {
                  // Storing the squadron and resetting the cursor ends setup. Battle then starts
                  // with phaseTimer and distance still at 0 from startNewGame.
                  squadronIndex = selection;
                  selection = 0;
                  screenState = 2;
                }
                break;

            case 14: // INTRO SEQ
                // States 14 to 17 are story pages. Each key moves one page on, and the last
                // returns to the main menu.
                screenState = 15;
                break;

            case 15: // INTRO SEQ
                screenState = 16;
                break;

            case 16: // INTRO SEQ
                screenState = 17;
                break;

            case 17: // INTRO SEQ
                screenState = 1;
                break;

            case 18: // Help - control keys
                screenState = 19;
                break;

            case 19: // Help - battle keys
                // animTick is reset so the gauge demo on the next page starts its four-frame steps
                // from the beginning.
                animTick = 0;
                screenState = 20;
                break;

            case 20: // Help - setup
                // The demo has been draining the real player ship's values, so they are restored
                // to full before going back to the menu.
                fleet.units[0].missiles = fleet.units[0].maxMissiles;
                fleet.units[0].health = fleet.units[0].maxHealth;
                fleet.units[0].shield = fleet.units[0].maxShield;
                screenState = 1;
                break;

            /*------------------------------------ ENDGAME SEQ -----------------------------------*/

            case 21:
                // Each ending page goes to the next on any key.
                screenState = 22;
                break;
            case 22:
                screenState = 23;
                break;
            case 23:
                screenState = 24;
                break;
            case 24:
                screenState = 25;
                break;
            case 25:
                screenState = 26;
                break;
            case 26:
                screenState = 27;
                break;
            case 27:
                screenState = 28;
                break;
            case 28:
                // Clearing bossDefeated here stops later waves from jumping back into the ending.
                // The logo fields are not rewound, so the logo screen shows with whatever values
                // they still hold.
                bossDefeated = false;
                screenState = 3;
                break;
        }
    }

    /**
     * Only arcade controls react to key release. Letting go of any key stops the ship on both
     * axes.
     */
    public void keyReleased(int keyCode) {
      switch (screenState) {
        case 2: // GAME
          if (arcadeControls) {
            fleet.units[0].speedX = 0;
            fleet.units[0].speedY = 0;
          }
        break;
      }
    }

  /**
   * Draws centred text with a one-pixel dark-yellow shadow below and to the right. Because of the
   * BASELINE anchor, y is the text baseline. The last colour set stays bright yellow, which later
   * drawing in the same state inherits.
   */
  private void drawGoldText(String s, int x, int y, Graphics g) {
    g.setColor(55, 55, 0);
    g.drawString(s, x + 1, y + 1, Graphics.BASELINE | Graphics.HCENTER);
    g.setColor(255, 255, 0);
    g.drawString(s, x, y, Graphics.BASELINE | Graphics.HCENTER);
  }

  /**
   * Same as drawGoldText in red. It leaves the colour set to bright red.
   */
  private void drawRedText(String s, int x, int y, Graphics g) {
    g.setColor(55, 0, 0);
    g.drawString(s, x + 1, y + 1, Graphics.BASELINE | Graphics.HCENTER);
    g.setColor(255, 0, 0);
    g.drawString(s, x, y, Graphics.BASELINE | Graphics.HCENTER);
  }

    /**
     * Flips the flag read by the run loop on the update thread. While it is true no updates or
     * repaints happen.
     */
    public void togglePause() {
    	paused = !paused;
	}

    /*------------------------------------ SAVE LOAD -----------------------------------*/

    private void saveGame() {
      // The old store is deleted first so the new record is the only one. A failed delete, for
      // example when no store exists yet, is ignored.
      try {
        System.out.println("SAVE");
        RecordStore.deleteRecordStore("SAVEGAME");
      }
      catch (Exception e) {
      }
      try {
        // Opens the store and creates it if it is missing.
        RecordStore rs = RecordStore.openRecordStore("SAVEGAME", true);

        // Extract data from game vars
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(baos);
         // All progress goes into one UTF string of 13 fields in a fixed order, each followed by
         // '|', for example "12|300|0|1|20|...". loadGame reads the fields back by position, so
         // the order here and there must match.
         dos.writeUTF(
             killCount + "|" +
             distance + "|" +
             rank + "|" +
             shipLevel + "|" +
             fleet.units[0].health + "|" +
             laserLevel + "|" +
             shieldLevel + "|" +
             missileLevel + "|" +
             arcadeControls + "|" +
             callsignIndex + "|" +
             squadronIndex + "|" +
             fleet.units[0].credits + "|" +
             savedExtra + "|"
         );

         byte[] myData = baos.toByteArray();

         // In a freshly created record store the first record gets ID 1, which is the ID loadGame
         // reads.
         rs.addRecord(myData, 0, myData.length);

         // Close
         baos.reset();
         baos.close();
         dos.close();

         rs.closeRecordStore();

         // Reached only if every step above succeeded. Any exception is swallowed and the screen
         // stays on the starbase.
         screenState = 11; // "Game saved."

       }
       catch (Exception e) {
       }
    }

    /**
     * Rebuilds a career game from the saved string and then shows the starbase. If anything fails,
     * the player is left with the fresh game from startNewGame plus any fields read before the
     * failure.
     */
    private void loadGame() {
      // A loaded game is always a career game. Clearing arcadeMode before startNewGame means the
      // game is treated as career from then on.
      arcadeMode = false;
      startNewGame();
      RecordStore rs = null;
      try {
        System.out.println("LOAD");

        // Creating the store when it is missing lets getRecord report the absence of a save by
        // throwing, which the catch below handles.
        rs = RecordStore.openRecordStore("SAVEGAME", true);

        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        String unitData = null;
        // Throws when nothing has been saved. Control then skips to the catch, which closes the
        // store, and on to the shield refill below with the fresh-game values.
        byte[] myData = rs.getRecord(1);
        bais = new ByteArrayInputStream(myData);
        dis = new DataInputStream(bais);
        unitData = dis.readUTF();
        // The save format has exactly 13 fields.
        String[] parts = new String[13];

        int pos = -1, oldPos=0, count=0;
        // Collects each substring before a '|'. For "5|120|", the first match at 1 stores "5", and
        // the next at 5 stores "120". Because every field ends with '|', nothing after the last
        // separator is lost, and more than 13 separators throw out of the array.
        while ( (pos=unitData.indexOf('|',pos+1)) >= 0 ) {
          parts[count] = unitData.substring(oldPos, pos);
          System.out.println("> " + parts[count]);
          oldPos = pos+1;
          count++;
        }

        // If the string had fewer than 13 fields, a missing entry is null and parseInt throws.
        // Fields parsed before that keep their new values.
        killCount = Integer.parseInt(parts[0]);
        distance = Integer.parseInt(parts[1]);
        rank = Integer.parseInt(parts[2]);
        shipLevel = Integer.parseInt(parts[3]);
        fleet.units[0].health = Integer.parseInt(parts[4]);
        laserLevel = Integer.parseInt(parts[5]);
        shieldLevel = Integer.parseInt(parts[6]);
        missileLevel = Integer.parseInt(parts[7]);

        // arcadeControls was saved as Java's "true" or "false" text, so only "true" turns it on.
        if (parts[8].equals("true")) {
          arcadeControls = true;
        }
        else {
          arcadeControls = false;
        }
        callsignIndex = Integer.parseInt(parts[9]);
        squadronIndex = Integer.parseInt(parts[10]);
        fleet.units[0].credits = Integer.parseInt(parts[11]);

        savedExtra = Integer.parseInt(parts[12]);

        // Everything except health is rebuilt from the saved levels, not stored directly. Health
        // comes from the save and maxHealth from hullValues, so a saved damaged ship stays
        // damaged.
        fleet.units[0].callsign = callsigns[callsignIndex];
        fleet.units[0].imagePath = shipImages[shipLevel];
        fleet.units[0].maxHealth = hullValues[shipLevel];

        // Shield and missiles load full, as when departing from the starbase.
        fleet.units[0].shield = shieldCapacity[shieldLevel];
        fleet.units[0].maxShield = shieldCapacity[shieldLevel];
        fleet.units[0].shieldRecharge = shieldRecharge[shieldLevel];

        fleet.units[0].weaponDamage = laserDamage[laserLevel];
        fleet.units[0].reloadTime = laserRate[laserLevel];

        fleet.units[0].missiles = missileCapacity[shipLevel];
        fleet.units[0].maxMissiles = missileCapacity[shipLevel];
        fleet.units[0].missileDamage = missileDamage[missileLevel];
        fleet.units[0].missileSalvo = missileSalvo[missileLevel];

        try {
          // If the image for the saved ship level fails to load, the ship keeps the image that
          // startNewGame gave it.
          fleet.units[0].image = Image.createImage(fleet.units[0].imagePath);
        }
        catch (IOException ex) {
          // do nothing
        }

        // Closes the store on success. The catch below closes it after a failure, if it was
        // opened.
        rs.closeRecordStore();

        dis.close();
        bais.close();

      }
      catch (Exception e) {
        // Any failure, such as no saved record or a bad field, lands here. The store is closed
        // quietly and loading continues with whatever values were set so far.
        if (rs != null) {
          try {
            rs.closeRecordStore();
          }
          catch (Exception ex) {
          }
        }
      }

      // Start at the starbase with full shields
      fleet.units[0].shield = fleet.units[0].maxShield;
      // A negative shipLevel from the save throws when it is used to index shipImages, and the
      // catch lets it reach this check. Starting a new game again resets every value, and the line
      // below still sends the player to the starbase.
      if (shipLevel < 0) {
        startNewGame();
      }
      // Loading always ends at the starbase, whether it succeeded or not, because this line
      // overrides the main-menu state set by startNewGame.
      screenState = 5;

    }
}
