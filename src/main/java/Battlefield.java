/*
 * Keeps a fixed pool of ships and runs each update of a battle over them, with movement along X
 * and facing given by direction. spawnUnit builds a ship from three parallel tables indexed by
 * unit type, while spawnNamedUnit takes every value directly; both reuse the first inactive slot
 * from index 1 up. update first applies laser hits and ramming damage using the firing flags set
 * during the previous update. It then moves each ship, drops those far off the area, and steers,
 * fires and launches missiles or fighters by each ship's mode, using findTarget to pick the
 * opposing ship nearest in height. render and the two counters only read the pool.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

// Manages the units on the battlefield

class Battlefield {

	/**
	 * Shared by every Battlefield; update replaces it with a new Random seeded from the clock plus
	 * the unit index each time it needs a roll.
	 */
	private static Random random;

	/**
	 * Fixed pool of 25 slots, never null after construction; a slot is free when its ship is
	 * inactive, and the spawn methods never fill slot 0.
	 */
	Ship[] units;

	final int stateIdle = 0;
	final int stateMoving = 1;
	final int stateAttack = 2;
	final int stateFire = 3;
	final int stateRetreat = 4;
	final int stateDying = 5;
	final int stateDead = 6;

	/**
	 * update compares modes numerically, so any value above modeRush counts down one per update
	 * until it reaches modeRush; the numbering must keep that order.
	 */
	final int modeNone = 0;
	final int modeForward = 1;
	final int modeHold = 2;
	final int modeEvade = 3;
	final int modeFlank = 4;
	final int modeSweep = 5;
	final int modeRush = 6;
	final int modeDefend = 7;

	// Stats per unit type, passed in this order to the Ship constructor
	final int[][] unitStats = {
		{-1,-1,1,0,0,1,1,1,2,2,8,0,0,0,3,10},
		{-1,-1,2,0,0,2,1,2,2,4,7,0,0,0,3,15},
		{-1,1,1,0,0,1,1,1,2,2,8,0,0,0,3,10},
		{-1,-1,3,0,0,1,2,1,4,3,10,0,0,0,1,25},
		{-1,-1,1,0,0,1,3,1,2,0,8,0,0,0,2,20},
		{-1,1,10,5,100,3,2,2,2,2,8,0,0,0,2,0},
		{-1,-1,30,0,0,2,2,2,0,2,0,0,0,0,1,0},
		{-1,-1,2,1,100,4,2,2,3,4,8,0,0,0,2,30},
		{-1,-1,4,5,100,2,1,1,2,2,8,10,1,2,1,40},
		{-1,1,2,0,0,2,3,3,2,1,8,0,0,0,3,40},
		{-1,1,20,5,100,4,3,3,4,2,10,0,0,0,2,0},
		{-1,1,10,0,0,2,2,2,9,7,8,0,0,0,3,50},
		{-1,-1,30,0,0,2,2,2,0,2,0,0,0,0,1,0},
		{-1,-1,2,0,0,2,3,3,2,1,8,0,0,0,3,40},
		{-1,1,18,10,100,4,2,2,4,1,8,3,1,1,2,0},
		{-1,-1,7,0,0,2,2,1,2,3,10,0,0,0,2,60},
		{-1,-1,20,0,0,2,2,2,0,2,0,0,0,0,1,0},
		{-1,-1,3,0,0,2,3,2,2,4,8,0,0,0,6,50},
		{-1,-1,14,8,100,3,1,3,4,3,6,0,0,0,2,80},
		{-1,1,22,12,100,1,2,2,5,2,8,5,1,1,2,0},
		{-1,-1,2,0,0,2,3,2,2,4,5,0,0,0,2,25},
		{-1,1,20,10,100,1,2,1,4,7,8,0,0,0,2,0},
		{-1,-1,1,0,0,1,1,1,2,2,8,0,0,0,6,10},
		{-1,-1,15,6,100,4,1,1,6,4,6,10,2,2,2,100},
		{-1,-1,12,3,100,4,1,2,5,4,7,2,1,1,2,100},
		{-1,1,28,15,100,1,1,1,6,2,7,10,2,2,1,0},
		{-1,1,12,3,100,4,1,2,5,4,7,2,1,1,3,100},
		{-1,-1,10,0,0,2,2,2,4,1,8,0,0,0,30,40},
		{-1,1,6,6,100,7,2,2,5,7,6,0,0,0,3,40},
		{-1,-1,6,6,100,7,2,2,5,7,6,0,0,0,2,40},
		{-1,-1,4,0,0,2,1,3,5,3,5,0,0,0,3,60},
		{-1,-1,4,0,0,2,1,3,5,3,5,0,0,0,2,100},
		{-1,-1,4,0,0,2,1,3,5,3,5,0,0,0,6,60},
		{-1,1,30,15,80,4,2,2,7,7,8,3,2,2,2,0},
		{-1,-1,30,20,100,3,1,1,5,4,2,3,2,1,2,150},
		{-1,-1,3,0,0,1,2,1,4,3,10,0,0,0,30,40},
		{-1,1,40,10,100,4,3,3,4,7,9,0,0,0,2,0},
		{-1,1,4,5,100,2,1,1,2,2,8,10,1,2,1,40},
		{-1,-1,30,20,100,1,1,3,3,3,4,2,1,2,2,150},
		{-1,-1,4,0,0,2,1,3,5,3,5,0,0,0,70,60},
		{-1,-1,40,20,100,4,1,1,1,1,10,15,2,2,2,200},
		{-1,-1,3,10,100,3,1,2,1,4,8,0,0,0,50,50},
		{-1,1,30,18,100,1,2,2,5,2,6,10,1,3,2,0},
		{-1,-1,2,0,0,2,3,3,2,1,8,0,0,0,6,40},
		{-1,-1,7,0,0,2,2,1,7,3,10,6,2,2,1,100},
		{-1,-1,20,25,50,1,1,2,5,2,8,3,2,2,2,80},
		{-1,-1,20,25,50,1,1,2,5,2,8,8,2,2,3,80},
		{-1,-1,10,0,0,7,3,3,6,7,4,0,0,0,2,80},
		{-1,-1,40,20,100,3,1,1,5,1,10,25,3,3,1,200},
		{-1,1,10,0,0,2,2,2,9,7,8,0,0,0,6,80},
		{-1,-1,20,25,50,1,1,2,5,2,8,3,2,2,50,150},
		{-1,-1,4,0,0,2,1,3,8,3,4,0,0,0,2,200},
		{-1,-1,2,10,0,5,1,2,9,6,7,0,0,0,2,150},
		{-1,-1,2,10,0,7,1,2,9,6,7,0,0,0,2,150},
		{-1,-1,40,50,100,6,1,1,1,7,10,15,3,3,2,200},
		{-1,-1,6,6,100,7,2,2,5,7,6,0,0,0,40,40}
	};

	/**
	 * Row k gives the name and image for unit type k and must line up with row k of unitStats and
	 * unitIsEnemy; unitStats columns go to the Ship constructor in the same positions as
	 * spawnNamedUnit's parameters from posY to credits.
	 */
	final String[][] unitNamesAndImages = 
	{
		{"Vorton Minus","/enemyA.png"},
		{"Vorton Twist","/enemyV.png"},
		{"Vorton Minus","/enemyB.png"},
		{"Vorton Magus","/enemyC.png"},
		{"Ragnex","/enemyD.png"},
		{"Wing Man","/shipB.png"},
		{"Asteroid 1","/asteroid1.png"},
		{"Ragnex Plus","/enemyD.png"},
		{"Scorpo","/enemyE.png"},
		{"Perisis","/enemyF.png"},
		{"Wingman","/shipM.png"},
		{"Gunir","/enemyX.png"},
		{"Asteroid 1","/asteroid1.png"},
		{"Perisis","/enemyG.png"},
		{"Wing Man","/shipD.png"},
		{"Fanto Vorton","/enemyH.png"},
		{"Asteroid 2","/asteroid2.png"},
		{"Selzar","/enemyI.png"},
		{"Hiyfon","/enemyJ.png"},
		{"Wing Man","/shipE.png"},
		{"Vorton Twist","/enemyV.png"},
		{"Wingman","/shipN.png"},
		{"Vorton Minus","/enemyA.png"},
		{"Vee-fex","/enemyK.png"},
		{"Vee-lux","/enemyL.png"},
		{"Gunship","/shipK.png"},
		{"Vee-lux","/enemyM.png"},
		{"Slivon","/enemyN.png"},
		{"Leef","/enemyY.png"},
		{"Leef","/enemyU.png"},
		{"Nexix","/enemyO.png"},
		{"Nexix","/enemyO.png"},
		{"Nexix","/enemyO.png"},
		{"Wingman","/shipL.png"},
		{"Juddervox","/enemyP.png"},
		{"Vorton Magus","/enemyC.png"},
		{"Wing Man","/shipO.png"},
		{"Scorpo","/enemyT.png"},
		{"Judderdex","/enemyR.png"},
		{"Nexix","/enemyO.png"},
		{"Krinddel","/enemyS.png"},
		{"Selzar","/enemyI.png"},
		{"Wing Man","/shipI.png"},
		{"Perisis","/enemyG.png"},
		{"Fanto Vorton","/enemyH.png"},
		{"Vortun Plus","/enemyW.png"},
		{"Vortun Plus","/enemyW.png"},
		{"Slivon","/enemyN.png"},
		{"Krinddel","/enemyS.png"},
		{"Gunir","/enemyX.png"},
		{"Vortun Plus","/enemyW.png"},
		{"Nexix","/enemyO.png"},
		{"Vorton Twist","/enemyV.png"},
		{"Vorton Twist","/enemyV.png"},
		{"Krinddel","/enemyS.png"},
		{"Leef","/enemyU.png"}
	};

	/**
	 * Decides sides: ships only shoot, ram and target ships whose flag differs from their own.
	 */
	final boolean[] unitIsEnemy =
	{
		true,
		true,
		true,
		true,
		true,
		false,
		true,
		true,
		true,
		true,
		false,
		true,
		true,
		true,
		false,
		true,
		true,
		true,
		true,
		false,
		true,
		false,
		true,
		true,
		true,
		false,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		false,
		true,
		true,
		false,
		true,
		true,
		true,
		true,
		true,
		false,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true
	};

	Battlefield()
	{
		// Every slot starts with a default Ship so later loops can read active and image without
		// null checks.
		units = new Ship[25];
		for(int i=0;i<units.length;i++) units[i] = new Ship();
	}

	// Spawn a unit of the given type and return whether there was room for it
	boolean spawnUnit(int type,int areaWidth,int areaHeight)
	{
		boolean result = false;
		// Starts at 1, so slot 0 is only ever the ship placed there by the constructor or by
		// outside code.
		for(int i=1;i<units.length;i++)
		{
			if(!units[i].active)
			{
				// type indexes unitStats, unitNamesAndImages and unitIsEnemy together, so the three
				// tables must keep the same row order.
				units[i] = new Ship(unitNamesAndImages[type][0],unitNamesAndImages[type][1],unitStats[type][0],unitStats[type][1],unitStats[type][2],unitStats[type][3],unitStats[type][4],unitStats[type][5],unitStats[type][6],unitStats[type][7],unitStats[type][8],unitStats[type][9],unitStats[type][10],unitStats[type][11],unitStats[type][12],unitStats[type][13],unitStats[type][14],unitStats[type][15],unitIsEnemy[type],areaWidth,areaHeight);
				result = true;
				// Ends the search after the first free slot so only one ship is spawned.
				i=units.length;
			}
		}
		return result;
	}

	// Spawn a custom unit at a horizontal position and return whether there was room for it
	boolean spawnNamedUnit(String name,String imagePath,int posX,int posY,int direction,int health,int shield,int shieldRechargeTime,int shieldRecharge,int maxSpeedX,int maxSpeedY,int weaponDamage,int reloadTime,int laserLength,int missiles,int missileDamage,int missileSalvo,int mode,int credits,boolean isEnemy,int areaWidth,int areaHeight)
	{
		boolean result = false;
		for(int i=1;i<units.length;i++)
		{
			if(!units[i].active)
			{
				// The constructor takes only posY, so posX is set afterwards.
				units[i] = new Ship(name,imagePath,posY,direction,health,shield,shieldRechargeTime,shieldRecharge,maxSpeedX,maxSpeedY,weaponDamage,reloadTime,laserLength,missiles,missileDamage,missileSalvo,mode,credits,isEnemy,areaWidth,areaHeight);
				units[i].posX=posX;
				result = true;
				i=units.length;
			}
		}
		return result;
	}

	void update()
	{
		// Check for hits and collisions -----------------------------------------------------------------------------------------------------
		for(int i=1;i<units.length;i++)
		{	
			// Gated on health rather than active, and starts at 1, so slot 0 can be hit or rammed
			// here but never fires or rams as the outer unit.
			if(units[i].health > 0)
			{
				for(int j=0;j<units.length;j++)
				{
					// FIRE A WEAPON
					if(units[i].firing && units[j].active && units[j].isEnemy != units[i].isEnemy)
					{
						// A left-facing shooter hits every active opposing ship to its left whose
						// vertical half-height band contains the shooter's posY, not just the
						// nearest one; the next branch mirrors this for right-facing shooters.
						if((units[i].direction == -1 && units[j].posX < units[i].posX && units[i].posY < units[j].posY + units[j].image.getHeight()/2 && units[i].posY > units[j].posY - units[j].image.getHeight()/2))
							units[j].takeDamage(units[i].weaponDamage);

						else if((units[i].direction == 1 && units[j].posX > units[i].posX && units[i].posY < units[j].posY + units[j].image.getHeight()/2 && units[i].posY > units[j].posY -units[j].image.getHeight()/2))
							units[j].takeDamage(units[i].weaponDamage);
					}
					// COLLISIONS
				 	if(units[j].active && units[i].isEnemy != units[j].isEnemy && units[i].posX+units[i].image.getWidth()/2 > units[j].posX-units[j].image.getWidth()/2 && units[i].posX-units[i].image.getWidth()/2 < units[j].posX+units[j].image.getWidth()/2 && units[i].posY+units[i].image.getHeight()/2 > units[j].posY-units[j].image.getHeight()/2 && units[i].posY - units[i].image.getHeight()/2 < units[j].posY+units[j].image.getHeight()/2)
					{
						// Saved first because takeDamage below changes i's health before j's
						// damage is worked out; each ship takes the other's pre-collision health.
						int tmpHealth = units[i].health;
						units[i].takeDamage(units[j].health);
						units[j].takeDamage(tmpHealth);
					}
				}
			}
		}

		// UPDATE UNITS ----------------------------------------------------------------------------------------------------------------------
		for(int i=0;i<units.length;i++)
		{
			// Movement comes before the off-area check and steering, so both act on the new
			// position.
			if(units[i].active) units[i].move();

			// REMOVE UNIT IF OFF SCREEN
			if(units[i].posX < 0-units[i].image.getWidth()*2 || units[i].posX > units[i].areaWidth+units[i].image.getWidth()*2) units[i].active = false;

			// CHANGE DIRECTIONS ----------------------------------------------------------------------------------
			if(units[i].active && units[i].mode != modeNone)
			{
				// Find the nearest enemy (on either side when flanking)
				int enemy;
				// Direction 0 makes findTarget look on both sides; other modes only look ahead.
				if(units[i].mode == modeFlank) enemy = findTarget(i,0);
				else enemy = findTarget(i,units[i].direction);

				// Modes above rush count down towards rush ---------------
				if(units[i].mode > modeRush) units[i].mode--;

				// Hold, flank and sweep steer horizontally; other modes keep moving forward
				if(units[i].mode == modeHold || units[i].mode == modeFlank || units[i].mode == modeSweep)
				{
					// Flanking - move towards the enemy's horizontal position
					if(units[i].mode == modeFlank)
					{
						// With no target a flanker keeps speeding up forward; otherwise it
						// accelerates toward the target's x.
						if(enemy == -1) units[i].speedX += units[i].direction;
						else if(units[enemy].posX < units[i].posX) units[i].speedX--;
						else units[i].speedX++;
					}

					// Sweeping - move back until two thirds across the area, then stop
					else if(units[i].mode == modeSweep)
					{
						// With areaWidth 240 the threshold is (240/3)*2 = 160, so a sweeper backs
						// off to the left while posX is above 160 and then stops.
						if(units[i].posX > (units[i].areaWidth/3)*2) units[i].speedX--;
						else units[i].speedX = 0;
					}

					// Holding position - maintain position
					else if(units[i].direction == -1 && enemy>-1)
					{
						// For a left-facing holder with the target at x=100: at 130 it closes in,
						// at 122 it stops, at 110 it backs away; exactly 125 or 120 also fall
						// through to backing away.
						if(units[i].posX > units[enemy].posX+25) units[i].speedX--; // TOO FAR - CLOSE IN
						else if(units[i].posX > units[enemy].posX+20 && units[i].posX < units[enemy].posX+25) units[i].speedX = 0;
						else units[i].speedX++;
					}
					else if(enemy>-1)
					{
						// Mirror of the left-facing case, keeping the holder 20 to 25 pixels left
						// of its target.
						if(units[i].posX < units[enemy].posX-25) units[i].speedX++; // TOO FAR - CLOSE IN
						else if(units[i].posX > units[enemy].posX-25 && units[i].posX < units[enemy].posX-20) units[i].speedX = 0;
						else units[i].speedX--;
					}
					else units[i].speedX = 0;

				}
				else units[i].speedX += units[i].direction;

				// Change up and down based on enemy position --------------------------------------------------------------------
				if(enemy < 0) units[i].speedY = 0;
				else if(units[i].mode == modeRush || units[i].mode == modeHold || units[i].mode == modeFlank || units[i].mode == modeSweep)
				{
					// Steps speedY by one per update toward the target's y; forward, evade and any
					// mode value above modeDefend's countdown path get no vertical steering here.
					if(units[i].posY - units[enemy].posY < 0) units[i].speedY++;
					else if(units[i].posY - units[enemy].posY > 0) units[i].speedY--;
					else units[i].speedY = 0;
				}

				// Evade - pick a new y position after reaching the target one ----------------------------
				if(units[i].mode == modeEvade)
				{
					// Runs after the speedY reset above, so an evader with no target still steers
					// toward its targetY.
					random = new Random(System.currentTimeMillis() + i);
					if(units[i].posY > units[i].targetY - 5 && units[i].posY < units[i].targetY + 5)
					{
						// Picks a y within half the area height of the current y; with areaHeight
						// 320 and posY 100 the range is -60..259, and -60 is clamped to 0 below.
						units[i].targetY = Math.abs(random.nextInt()%units[i].areaHeight) + units[i].posY - units[i].areaHeight/2;
						if(units[i].targetY < 0)  units[i].targetY = 0;
						if(units[i].targetY > units[i].areaHeight)  units[i].targetY = units[i].areaHeight;
					}
					else if(units[i].posY > units[i].targetY) units[i].speedY--;
					else if(units[i].posY < units[i].targetY) units[i].speedY++;
				}
	
				// FIRE WEAPONS ---------------------------------------------------------------------------------------------------------------
				units[i].firing = false;
				// The reload check uses a strict greater-than, and firing was just cleared, so a
				// ship fires at most once per reload cycle; the damage lands at the start of the
				// next update.
				if(units[i].health > 0 && units[i].weaponDamage > 0 && units[i].reloadTimer > units[i].reloadTime)
				{
					for(int j=0;j<units.length;j++)
					{
		 				if(units[j].active && units[i].isEnemy != units[j].isEnemy)
						{
							// The aiming band is 15 pixels wider above and below than the hit band
							// used for damage, so a ship can fire and still miss.
							if((units[i].direction == -1 && units[j].posX < units[i].posX && units[i].posY < units[j].posY + units[j].image.getHeight()/2 + 15 && units[i].posY > units[j].posY - units[j].image.getHeight()/2 - 15))
							{
								units[i].firing = true;
								units[i].reloadTimer = 0;
							}
							else if((units[i].direction == 1 && units[j].posX > units[i].posX && units[i].posY < units[j].posY + units[j].image.getHeight()/2 + 15 && units[i].posY > units[j].posY - units[j].image.getHeight()/2 - 15))
							{
								units[i].firing = true;
								units[i].reloadTimer = 0;
							} 
						} 
					}
				}

				// Launch Missiles
				random = new Random(System.currentTimeMillis() + i);
				// Roughly one chance in 70 per update while missiles remain.
				if(units[i].missiles > 0 && units[i].health > 0 && Math.abs(random.nextInt()%70) == 1)
				{
					// Decremented before the spawn, so a missile is used up even when no slot is
					// free.
					units[i].missiles--;
					// The missile's health is the parent's missileDamage, both speed limits are
					// missileSalvo, it flanks (mode 4) and is worth 1 credit, on the parent's
					// side.
					spawnNamedUnit("Missile","/missile1.png",units[i].posX, units[i].posY, units[i].direction, units[i].missileDamage, 0, 0, 0, units[i].missileSalvo, units[i].missileSalvo, 0, 0, 0, 0, 0, 0, 4, 1, units[i].isEnemy, units[i].areaWidth, units[i].areaHeight);
				}
				// Launch fighters
				int[] fighterModes = {modeForward,modeEvade,modeHold,modeRush};
				// Roughly one chance in 30 per update, with a random one of fighterModes as the
				// fighter's mode. A false return when all slots are busy is ignored.
				if(units[i].mode == modeSweep && units[i].health > 0 && Math.abs(random.nextInt()%30) == 1) spawnNamedUnit("Boss Fighter","/bossFighter.png",units[i].posX, units[i].posY, units[i].direction, 5, 0, 0, 0, 2, 2, 3, 4, 7, 0, 0, 0, fighterModes[Math.abs(random.nextInt()%fighterModes.length)], 30, units[i].isEnemy, units[i].areaWidth, units[i].areaHeight);
			}
		}
	}

	/**
	 * Draws in slot order, so higher slots are painted over lower ones.
	 */
	void render(Graphics g)
	{
		// Draw All Active Units
		for(int i=0;i<units.length;i++) if(units[i].active) units[i].draw(g);
	}

	// Count Active Units
	int countActive()
	{
		// Includes slot 0 and both sides.
		int count = 0;
		for(int i=0;i<units.length;i++)
		{
			if(units[i].active) count++;
		}
		return count;		
	}

	/**
	 * Counts the active units on the player's side, those whose isEnemy is false.
	 */
	int countPlayerUnits()
	{
		int count = 0;
		for(int i=0;i<units.length;i++)
		{
			if(units[i].active && !units[i].isEnemy) count++;
		}
		return count;		
	}

	// Find closest enemy
	private int findTarget(int unit,int direction)
	{
		// Only opposing ships less than 1000 pixels away vertically can be chosen; -1 means none
		// was found.
		int result = -1;
		int nearestGap = 1000;
		for(int i=0;i<units.length;i++)
		{
			if(units[i].active && units[i].isEnemy != units[unit].isEnemy)
			{
				if((direction<0 && units[i].posX < units[unit].posX) || (direction>0 && units[i].posX > units[unit].posX) || direction==0)
				{
					int gap = units[unit].posY - units[i].posY;
					if(gap < 0) gap = -gap;
					// Strict less-than keeps the lowest-indexed ship when two gaps tie.
					if(gap < nearestGap)
					{
						result = i;
						nearestGap = gap;
					}
				}
			}	
		}
		return result;		
	}
}
