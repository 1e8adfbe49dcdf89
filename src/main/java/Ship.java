import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One unit on the battlefield: the player's ship, a wingman, an enemy, an asteroid or a missile

class Ship {

	private static Random random = new Random(System.currentTimeMillis());

	String callsign;
	String imagePath;
	Image image;

	int posX;
	int posY;
	int targetY;
	int direction;
	int speedX;
	int speedY;
	int maxSpeedX;
	int maxSpeedY;

	int health;
	int maxHealth;
	int shield;
	int maxShield;
	int shieldRecharge;
	int shieldRechargeTime;
	int shieldTimer;

	int weaponDamage;
	int reloadTime;
	int reloadTimer;
	int laserLength;
	int missiles;
	int maxMissiles;
	int missileDamage;
	int missileSalvo;

	int mode;
	int credits;
	boolean isEnemy;
	int areaWidth;
	int areaHeight;

	boolean active;
	boolean controllable;
	boolean destroyed;
	boolean firing;

	// An empty slot
	Ship()
	{
		image = Image.createImage(1,1);
	}

	// The ints are passed in the order of Battlefield.unitStats
	Ship(String name,String imagePath,int posY,int direction,int health,int shield,int shieldRechargeTime,int shieldRecharge,int maxSpeedX,int maxSpeedY,int weaponDamage,int reloadTime,int laserLength,int missiles,int missileDamage,int missileSalvo,int mode,int credits,boolean isEnemy,int areaWidth,int areaHeight)
	{
		callsign = name;
		this.imagePath = imagePath;
		try
		{
			image = Image.createImage(imagePath);
		}
		catch(IOException ex)
		{
			image = Image.createImage(1,1);
		}
		// -1 places the unit at a random height
		if(posY == -1) this.posY = Math.abs(random.nextInt()%(areaHeight+1));
		else this.posY = posY;
		// A unit enters from the edge behind it
		this.direction = direction;
		if(direction == 1) posX = 0;
		else posX = areaWidth;
		this.health = health;
		maxHealth = health;
		this.shield = shield;
		maxShield = shield;
		this.shieldRechargeTime = shieldRechargeTime;
		this.shieldRecharge = shieldRecharge;
		this.maxSpeedX = maxSpeedX;
		this.maxSpeedY = maxSpeedY;
		this.weaponDamage = weaponDamage;
		this.reloadTime = reloadTime;
		this.laserLength = laserLength;
		this.missiles = missiles;
		maxMissiles = missiles;
		this.missileDamage = missileDamage;
		this.missileSalvo = missileSalvo;
		this.mode = mode;
		this.credits = credits;
		this.isEnemy = isEnemy;
		this.areaWidth = areaWidth;
		this.areaHeight = areaHeight;
		active = true;
		// Mode 0 is the player's own ship, steered by the keys
		controllable = mode == 0;
	}

	void move()
	{
		if(health > 0)
		{
			if(speedX > maxSpeedX) speedX = maxSpeedX;
			if(speedX < -maxSpeedX) speedX = -maxSpeedX;
			if(speedY > maxSpeedY) speedY = maxSpeedY;
			if(speedY < -maxSpeedY) speedY = -maxSpeedY;
			posX += speedX;
			posY += speedY;

			// The player's ship never leaves the area
			if(mode == 0)
			{
				if(posX < 0) posX = 0;
				if(posX > areaWidth) posX = areaWidth;
				if(posY < 0) posY = 0;
				if(posY > areaHeight) posY = areaHeight;
			}

			reloadTimer++;

			// 0 frames between recharges means the shield never recharges
			if(shieldRechargeTime > 0)
			{
				shieldTimer++;
				if(shieldTimer >= shieldRechargeTime)
				{
					shieldTimer = 0;
					shield += shieldRecharge;
					if(shield > maxShield) shield = maxShield;
				}
			}
		}
		else
		{
			// A wreck counts down while it explodes, then leaves the field. The player's ship stays
			// in slot 0 for GameCanvas to bring back or end the game.
			health--;
			if(health < -15 && mode != 0) active = false;
		}
	}

	void takeDamage(int damage)
	{
		// A wreck's health is negative, so a collision with one does no harm and no good
		if(damage <= 0) return;
		boolean alive = health > 0;
		// The shield takes what it can hold, the rest comes off the hull
		if(shield > 0)
		{
			shield -= damage;
			damage = 0;
			if(shield < 0)
			{
				damage = -shield;
				shield = 0;
			}
		}
		health -= damage;
		// The explosion starts at 0 however hard the last hit was
		if(alive && health <= 0)
		{
			health = 0;
			destroyed = true;
			controllable = false;
		}
	}

	void draw(Graphics g)
	{
		if(health > 0)
		{
			g.drawImage(image,posX,posY,Graphics.VCENTER | Graphics.HCENTER);
			if(firing)
			{
				// The laser starts at the image's edge on the side the unit faces
				int edge = posX + direction*image.getWidth()/2;
				g.setColor(255,0,0);
				g.drawLine(edge,posY,edge + direction*laserLength,posY);
				// Battlefield clears firing for the other units itself
				if(mode == 0) firing = false;
			}
		}
		else if(health >= -15)
		{
			// The explosion grows as the wreck counts down
			int radius = 1 - health;
			g.setColor(255,165,0);
			g.fillArc(posX - radius,posY - radius,radius*2,radius*2,0,360);
		}
	}
}
