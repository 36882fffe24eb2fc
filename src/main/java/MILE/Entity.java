// One object of the 3D game world: the player, an enemy, a base or a target.
package MILE;

/**
 * Positions are 18.14 fixed point with x east, y the height (growing downward) and z north.
 * The heading runs 0..511: 0 = +z, 128 = +x, and turning right increases it.
 */
final class Entity {
    // --- life ---
    int alive;            // 1 alive, 0 gone
    int damage;           // damage taken, counts up to maxHealth
    int maxHealth;
    int flashTimer;       // frames left of the hit flash; GameState counts it down
    int rank;             // 0 normal, 20 boss
    int category;         // 0 player, 1 dart target, 2 base, 3 ball, 4 balloon, 5 active, 6 archer
    int finished;         // boss flag read by GameState, never set in this build
    int actionTimer;      // boss timer read by GameState, never set in this build
    int decay;            // written 0 by GameState, not read

    // --- motion ---
    int x, y, z;
    int heading;
    int speed;            // world units a move() covers
    int distanceSq;       // squared ground distance to the player, kept by GameState

    // --- targeting and attack ---
    int targetType;       // 0 player, 1 base, 2 dart target
    int targetIndex;
    boolean chasing;      // chase phase on
    int chaseCounter;     // frames in the current chase phase
    int idleFrames;       // length of the phase without chasing
    int chaseFrames;      // length of the chase phase
    int steerResult;      // 0 aligned, 1 turning left, 2 turning right
    int cooldown;         // frames until the next attack
    int fireFrame;        // shots of the current burst so far; 0 starts a burst
    int attackFrame;      // frames of the current attack flash so far; 0 starts one
    int effectLength;     // length of a burst and of an attack flash
    int pitch;            // pitch of the shots, the second angle given to addShot

    // --- patrol and turning ---
    int turnMode;         // 0 straight, 1 turning right, 2 turning left
    int turnTimer;        // written 0 by GameState, not read
    int patrolTick;
    int patrolLength;
    int targetHeight;     // height a patrol climbs or dives toward

    // --- projection, written by GameState.classifyEntity ---
    int screenX, screenY; // pixels from the screen centre
    int depth;            // distance ahead of the camera, 18.14
    int frame;            // frame row by projected size
    int visible;          // 1 when on screen this frame
    int drawOrder;        // position in this frame's draw order, -1 when not drawn
    int inFront;          // 1 while ahead of the camera and near enough
    int facesCamera;      // 1 while heading more than a quarter turn away from the player's

    // Frames a hit flashes for.
    private static final int FLASH_FRAMES = 4;

    // Starts the entity afresh, with no damage and no burst or attack flash under way. index (the
    // slot in its pool, 99 for the player) is not kept.
    void init(int alive, int index, int maxHealth, int burst, int category) {
        this.alive = alive;
        this.maxHealth = maxHealth;
        this.category = category;
        damage = 0;
        effectLength = burst;
        fireFrame = burst;
        attackFrame = burst;
    }

    void setPosition(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    void setVelocity(int heading, int speed, int pitch) {
        this.heading = heading;
        this.speed = speed;
        this.pitch = pitch;
    }

    // One step of speed world units along the heading, on the ground plane, kept inside the world
    // (0..mapWidth by 0..mapHeight), beyond which GameState's distance arithmetic overflows. The
    // heading is brought back into 0..511 first, as callers add to it without wrapping.
    void move() {
        heading &= 511;
        x = Math.max(0, Math.min(x + speed * AssetLoader.sin(heading), GameState.mapWidth << 14));
        z = Math.max(0, Math.min(z + speed * AssetLoader.cos(heading), GameState.mapHeight << 14));
    }

    void turnLeft(int n) {
        heading = heading - n & 511;
        turnMode = 2;
    }

    void turnRight(int n) {
        heading = heading + n & 511;
        turnMode = 1;
    }

    // Takes n points of damage; the entity is gone once the damage reaches maxHealth.
    void hit(int n) {
        damage += n;
        flashTimer = FLASH_FRAMES;
        if (alive == 1 && damage >= maxHealth) {
            alive = 0;
            // A destroyed enemy (ball, balloon, active entity, archer) is a target destroyed, as
            // GameState counts the ones that ram the player.
            if (category >= 3) {
                GameState.killCount++;
            }
        }
    }
}
