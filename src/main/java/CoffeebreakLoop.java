/*
 * Plays a scripted sprite animation built from per-stage tables of timed phases. start picks one
 * of three stages from the settings' level, or, given Integer 1, runs all three stages in order.
 * loadPhase fills sprite slots from the current phase's rows. update advances time on each tick:
 * it moves sprites by divisor-based sub-pixel ticks and steps to the next phase when the current
 * one runs out. render draws the current phase's sprites, plus a strip of level icons on the first
 * frame only. When the last phase ends, update requests another screen or, in chained mode, moves
 * on to the next stage.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CoffeebreakLoop implements Loop
{
    public CoffeebreakLoop()
	{
	    // Slots are addressed by column 0 of each layout row, and the tables use slot numbers 0 to
	    // 9. A slot keeps its AnimationData between phases only while its looping flag is set.
	    sprites = new AnimationData[ 24 ];
	    // The loop state is set up here so the constructor can load phase 0 of stage 0 right away.
	    // start later picks the real stage.
	    SystemData.loadSprites( 1 );
	    // These frames are indexed by column 1 of each layout row, which is also the row number in
	    // spriteTable.
	    images = SystemData.loadSpriteFrames( 0 );
	    stageDuration = getStageDuration( stage );
	    
	    // A failure while loading is ignored, so the loop runs with whatever slots were filled.
	    try		{loadPhase( stage, 0 );}
		catch( Exception e ){}
	}
	
	// game loop variables
	private AnimationData[] sprites;
	/**
	 * Index into layouts: 0, 1 or 2.
	 */
	private byte stage = 0;
	private long stageDuration;
	/**
	 * Index into layouts[stage]; -1 marks that every phase of the stage has run.
	 */
	private byte phase;
	/**
	 * Time spent in the current phase. Any excess over the phase duration carries into the next
	 * phase.
	 */
	private int phaseTime = 0;
	private int totalTime = 0;
	/**
	 * Counts advanceTime calls and is passed to each sprite's draw as its frame counter.
	 */
	private int frameCount = 0;
	
	private boolean paused = false;
	/**
	 * Makes update run stages 0, 1 and 2 in a row and makes drawLevelIcons return at once.
	 */
	private boolean stageComplete = false;
	private boolean soundStarted = false;
	private Image[] images = null;
	/**
	 * Given by start. drawLevelIcons reads it, and it is passed to screen 1 when a single stage
	 * ends.
	 */
	private GameSettings settings;
	
	public void update()
	{
	    // While paused, neither time nor phase advances, so the sprites hold still until onResume.
	    if( paused )
	    	return;
	    
	    // Picks the sound by stage on the first update of phase 0. soundStarted stops it from
	    // restarting on every frame.
	    if( phase == 0 && !soundStarted )
	    {
	    	soundStarted = true;
	    	
	    	int sound = -1;
	    	if( stage == 0 )
	    		sound = 1;
	    	else if( stage == 1 )
	    		sound = 2;
	    	else
	    		sound = 3;
	    	
	    	// Any current sound is stopped before the stage's sound starts. A failing sound engine
	    	// is ignored and the animation goes on.
	    	try
	    	{
	    		SystemData.soundEngine.stopSound();
	    		SystemData.soundEngine.playSound( sound );
	    	}
	    	catch( Exception e ){}
	    }
	    
	    // accumulateTime sets phase to -1 once the last phase of the stage has run out.
	    if( phase == -1 )
		{
	        // stageComplete is only set by start(Integer 1). Without it, the end of the stage
	        // goes to screen 1 and the settings are passed along.
	        if( stageComplete )
	        {
	        	// Cleared so the next stage's sound starts on its first update; for example, stage
	        	// 1 plays sound 2.
	        	soundStarted = false;
	        	
	        	// Stage 2 is the last table, so the chain ends here. Otherwise phase 0 of the
	        	// following stage is loaded and played.
	        	if( stage == 2 ) 		SystemData.mainCanvas.requestScreen( 2, null, -1 );
	        	else
	        	{
    	        	phase = 0;
    	        	stage++;
    	        	stageDuration = getStageDuration( stage );
    	            try	{loadPhase( stage, phase );}
    				catch( Exception e ){}
	        	}
	        }
	        else				SystemData.mainCanvas.requestScreen( 1, settings, -1 );
		}
	    else
	    	advanceTime();
	}
	
	public void onPause(){	paused = true;	}
	
	public void onResume(){	paused = false;	}
	
	public void render( Graphics g )
	{
	    // Black serves both for the full clear at the end of a stage and for the partial clears
	    // below.
	    g.setColor( 0x000000 );
	    
	    if( phase == -1 )
	    {
	    	g.fillRect( 0, 0, 176, 189 );
	    	return;
	    }
	    
	    // The first frame clears the whole 176x189 area and draws the level strip once. Later
	    // frames clear only the top 174 rows, so the strip from row 174 down stays on screen
	    // without being redrawn.
	    if( firstFrame )
	    {
	    	g.fillRect( 0, 0, 176, 189 );
	    	firstFrame = false;
	    	drawLevelIcons( g );
	    }
	    else
	    	g.fillRect( 0, 0, 176, 174 );
	    
	    // Row 0 of a phase holds its duration, so sprite rows start at 1, and a phase with only a
	    // duration row draws nothing. Each slot named here was created by loadPhase for this
	    // phase.
	    for( int i = 1; i < layouts[ stage ][ phase ].length; i++ )
	    	sprites[ layouts[ stage ][ phase ][ i ][ 0 ] ].draw( g, frameCount );
	}
	
	/**
	 * Runs once per update and turns the frame time into animation time for accumulateTime.
	 */
	private final void advanceTime()
	{	    
	    // The 100 and /100 cancel, so dt works out to 16 time units per update multiplied by
	    // frameTime. With frameTime 1, dt is 1600 / 100 = 16.
	    int dt = ( int )( ( ( ( long )100 * SystemData.frameTime ) * 16 ) ) / 100;
	    
	    // phaseTime is charged with the whole dt up front. accumulateTime compares it with the
	    // phase duration to decide when to switch phase.
	    phaseTime 	+= dt;
	    totalTime 	+= dt;
	    frameCount++;
	    
	    // When one step spans a whole phase or more, it is played out in full-phase chunks with a
	    // repaint after each. With dt at 16 per frameTime unit and phases of at least 960, this
	    // needs a frameTime of 60 or more.
	    while( dt >= getPhaseDuration( stage, phase ) )
	    {
	        dt -= getPhaseDuration( stage, phase );
	        accumulateTime( getPhaseDuration( stage, phase ) );
	        SystemData.mainCanvas.repaint();
            SystemData.mainCanvas.serviceRepaints();
	    }
	    // The remainder, or the whole dt when no full phase fits, moves the sprites.
	    accumulateTime( dt );
	}
	
	/**
	 * Moves each sprite of the current phase by time units, then switches to the next phase once
	 * phaseTime passes the phase duration.
	 */
	private final void accumulateTime( int time ) 
	{
	    for( int i = 1; i < layouts[ stage ][ phase ].length; i++ )
	    {   
	    	byte id = ( byte )layouts[ stage ][ phase ][ i ][ 0 ]; 
	        // Both tick counters grow by the same amount, and each axis's divisor decides how many
	        // ticks make one pixel.
	        sprites[ id ].tickX += time;
	        sprites[ id ].tickY += time;
	        
	        // With divX 267 and 16 units per update, tickX reaches 272 after 17 updates. That
	        // gives one pixel to the right and leaves 5 ticks. Over stage 0's 59200-unit phase
	        // this adds up to about 221 pixels, taking slot 0 from x -13 to about 208.
	        sprites[ id ].posX += consumeWholeX( id );
	        sprites[ id ].posY += consumeWholeY( id );
	    }
	    
	    
	    // The test is strict. With a 960-unit phase and dt 16, phaseTime equals 960 after 60
	    // updates, so the switch happens on the 61st and leaves 16 for the new phase.
	    if( phaseTime > getPhaseDuration( stage, phase ) )
	    {
	        phaseTime -= getPhaseDuration( stage, phase );
	        
	        for( int i = 1; i < layouts[ stage ][ phase ].length; i++ )
	        {
	        	int id = layouts[ stage ][ phase ][ i ][ 0 ];
	        	// Leftover sub-pixel ticks are cleared so that movement in the next phase starts
	        	// from a whole pixel.
	        	sprites[ id ].tickX = sprites[ id ].tickY = 0;
	        }
	        // The finished phase's sprites have already moved in this call, so the new phase's
	        // sprites first move on the next accumulateTime call.
	        phase++;
	        
	        // Past the last phase, update takes over: it either ends the loop or starts the next
	        // stage.
	        if( phase >= layouts[ stage ].length )
	            phase = -1;
	            
	        else try{ loadPhase( stage, phase ); }
			catch( Exception e ){}
	    }
	}
	
	/**
	 * |divX| ticks make one pixel, and a negative divX gives a negative step; the remainder stays
	 * in tickX for later calls. For example, divX -227 with tickX 500 returns -2 and leaves 46. A
	 * divX of 0 means no movement, and tickX is left as it is.
	 */
	private final short consumeWholeX( byte i )
	{
	    if( sprites[ i ].divX == 0 )
	    	return 0;
	    	
	    int input = Math.abs( sprites[ i ].divX );
	    
	    int output = sprites[ i ].tickX / input;
	    
	    if( sprites[ i ].divX < 0 )
	    	output = -output; 
	    
	    sprites[ i ].tickX %= input;
	    return ( short )output;
	}
	
	/**
	 * Follows the same rule for the y axis: divY -221 with tickY 450 returns -2 and leaves 8.
	 */
	private final short consumeWholeY( byte i )
	{
	    if( sprites[ i ].divY == 0 )
	    	return 0;
	    
	    int input = Math.abs( sprites[ i ].divY );
	    
	    int output = sprites[ i ].tickY / input;
	    
	    if( sprites[ i ].divY < 0 )
	    	output = -output; 
	    
	    sprites[ i ].tickY %= input;
	    return ( short )output;
	}
	
	/**
	 * Sets up the sprite slots for one phase from its layout rows. Only slots kept by the previous
	 * phase still hold the position, divisors and image that a row with Integer.MIN_VALUE
	 * inherits.
	 */
	private final void loadPhase( byte stage, int phase )
	{
	    try
	    {
	        // Slots are dropped before the new rows are read, so a row that reuses a dropped slot
	        // gets a fresh AnimationData.
	        for( int i = 0; i < sprites.length; i++ )
	            if( sprites[ i ] != null && !sprites[ i ].looping )
	                sprites[ i ] = null;
	        
	        for( int i = 1; i < layouts[ stage ][ phase ].length; i++ )
	        {		            
	        	int s = layouts[ stage ][ phase ][ i ][ 0 ];
	            if( sprites[ s ] == null )
	                sprites[ s ] = new AnimationData();
	            
	            int img = layouts[ stage ][ phase ][ i ][ 1 ];
	            sprites[ s ].image = images[ img ];
	            
	            sprites[ s ].frameWidth = ( short )spriteTable[ img ][ FRAME_WIDTH ];
	            sprites[ s ].frameHeight = ( short )spriteTable[ img ][ FRAME_HEIGHT ];
	            // Frames sit side by side in one image, so the frame count is the image width
	            // divided by the frame width; an image 26 pixels wide with 13-pixel frames gives 2
	            // frames.
	            sprites[ s ].frameCount = ( short )( sprites[ s ].image.getWidth() / sprites[ s ].frameWidth );
	            sprites[ s ].pivotX = ( short )spriteTable[ img ][ PIVOT_X ];
	            sprites[ s ].pivotY = ( short )spriteTable[ img ][ PIVOT_Y ];
	            
	            // Integer.MIN_VALUE keeps the value from an earlier phase, which only carries over
	            // for slots that were kept.
	            if( layouts[ stage ][ phase ][ i ][ 2 ] != Integer.MIN_VALUE ) 	sprites[ s ].posX = ( short )layouts[ stage ][ phase ][ i ][ 2 ];
	            if( layouts[ stage ][ phase ][ i ][ 3 ] != Integer.MIN_VALUE ) 	sprites[ s ].posY = ( short )layouts[ stage ][ phase ][ i ][ 3 ];
	            if( layouts[ stage ][ phase ][ i ][ 4 ] != Integer.MIN_VALUE ) 	sprites[ s ].divX = ( short )layouts[ stage ][ phase ][ i ][ 4 ];
	            if( layouts[ stage ][ phase ][ i ][ 5 ] != Integer.MIN_VALUE ) 	sprites[ s ].divY = ( short )layouts[ stage ][ phase ][ i ][ 5 ];
	            
	            // The flag applies at the next phase change: 0 makes the next loadPhase drop this
	            // slot first.
	            if( layouts[ stage ][ phase ][ i ][ 6 ] == 0 )
	            	sprites[ s ].looping = false;
	            else
	            	sprites[ s ].looping = true;
	        }
	    }
	    catch( Exception exception ){}
	}
	
	// Duration of a single phase, stored in the first row of the phase
	private final int getPhaseDuration( byte stage, byte phase )
	{
	    // phase must be a valid phase index; update never calls this while phase is -1.
	    return layouts[ stage ][ phase ][ 0 ][ 0 ];
	}
	
	// Sum of all phase durations of a stage
	private final long getStageDuration( byte stage )
	{
		// For stage 0 the sum is 149760 units, about 9360 updates at 16 units each.
		long result = 0;
		
	    for( byte p = 0; p < layouts[ stage ].length; p++ )
	        result += getPhaseDuration( stage, p );
	    
	    return result;
	}
	
	/**
	 * render clears the full area and draws the level strip only while this is true; nothing in
	 * this class sets it back to true.
	 */
	private boolean firstFrame = true;
	
	/**
	 * Draws the level strip at the bottom: one fruit icon per level played. It is skipped once the
	 * stage has been marked complete.
	 */
	private final void drawLevelIcons( Graphics g )
	{	
		if( stageComplete )	return;
		
		g.setColor( 0x000000 );
		// The clip covers the whole 176x189 area, including the strip rows from 174 down.
		g.setClip( 0, 0, 176, 189 );	    
		g.fillRect( 78, 174, 42, 6 );
		
		short maxIcons = 6;
		
		// Reading settings here requires start to have been given a GameSettings first; with
		// stageComplete set, the method has already returned.
		short startLevel = settings.level;
		// The level is capped at 6, so startLevel - maxIcons is never positive and level always
		// starts at 0.
		if( startLevel >= 7 )
			startLevel = 6;
		
		int level = startLevel - maxIcons;
		
		if( level < 0 )
			level = 0;
		
		// maxIcons becomes min(6, startLevel). The loop below uses <=, so it draws maxIcons + 1
		// icons. Example: level 3 draws 4 icons from fruitTable[0..3] at x = 140, 130, 120, 110.
		if( startLevel < maxIcons ) 
			maxIcons = startLevel;
		
		int count = 0;
		
	    // A level of 0 still draws one icon, from fruitTable[0], while a negative level draws
	    // none, because maxIcons is then negative.
	    for( short i = 0; i <= maxIcons; i++ )
	    {
	    	// The first column of each fruitTable row selects which sprite image is used as the
	    	// icon.
	    	int index = settings.fruit.fruitTable[ level++ ][ 0 ];
	    	
	    	// The icon images come from settings, not from this loop's own images array.
	    	Image icon = settings.spriteImages[ index ]; 
	    	
	    	final int startAnchor = Graphics.TOP | Graphics.LEFT;
	    	
	    	int actualX = 140 - ( count++ * 10 ); 
	    	
	        g.drawImage( icon, actualX , 174, startAnchor );	        
	    }	
	}
	
	/**
	 * An Integer 1 starts chained mode at stage 0, and any other Integer keeps the current stage
	 * and only reloads. A GameSettings picks stage 0 for level 1, stage 1 for level 4 and stage 2
	 * for any other level. Phase 0 is loaded, but phase, phaseTime and frameCount are left as they
	 * are.
	 */
	public void start( Object object, int index )
	{
		if( object instanceof Integer )
		{	
			int command = ( ( Integer )object ).intValue();
			if( command == 1 )
			{
				stageComplete = true;
				stage = 0;
			}
		}
		else if( object instanceof GameSettings )
		{
			settings = ( GameSettings )object;
			
			switch( settings.level )
			{
		        case 1:
		        	stage = 0;	break;
		        	
		        case 4:
		        	stage = 1;	break;
		        	
		        default:
		        	stage = 2;	break;
			}
			
		}
		
		stageDuration = getStageDuration( stage );
		try	{loadPhase( stage, 0 );}
		catch( Exception e ){}
	}
	
	// Each phase starts with { duration }, followed by one row per sprite:
	// { sprite slot, image, x, y, x divisor, y divisor, kept (1) or dropped (0) when the next phase loads }
	// Integer.MIN_VALUE leaves the previous value unchanged.
	private final int[][][] stageLayoutA =
	{
	    {
	    	{ 9600 },{ 5,  23,  50,  68,  0,   0, 1 },
	    	{ 9,   0,   48,  66,  0,   0, 1 },
	     	{ 6,  12,   55,  63,  0,   0, 1 },
	    },
	    
	    {
	        { 3200 },{ 5,   22,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  0,   0, 1 },
	        { 9,    0,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  0,   0, 1 },
	        { 6,   12,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  0,   0, 0 },
	    },
	    
	    {
	    	{ 8000 },{ 5,  23,   Integer.MIN_VALUE,  Integer.MIN_VALUE,  0,   0, 0 },
	    	{ 9,    0,   Integer.MIN_VALUE,  Integer.MIN_VALUE,  0,   0, 0 },
	    },
	    
	    {
	    	{ 59200 },{ 0, 8, -13,  58,  267,  0, 0 },
	    	{ 2,   3, -65, 58,  227,  0, 0 },
	    	{ 1, 4,  189,  115, -267,  0, 0 },
	    	{ 3, 10, 241,  116, -227,  0, 0 },
	    },
	    
	    {
	    	{ 32000 },{ 0, 7,  189,  94, -336, 0, 1 },
	    	{ 2,   2,  241,  94, -272, 0, 1 },
	    	{ 1, 5,  -13,  93,  336,  0, 1 },
	    	{ 3, 11, -65,  94, 272,  0, 1 },
	    },
	    
	    {
	    	{ 8000 },{ 0, 9,  94,   Integer.MIN_VALUE,  0,  -221,  1 },
	    	{ 2,   2,   Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE, 1 },
	    	{ 1, 6,  82,   Integer.MIN_VALUE,  0,  -221, 1 },
	    	{ 3, 11, Integer.MIN_VALUE,    Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE, 1 },
	    	
	    },    
	    
	    {
	        { 960 },{ 0, 9,  Integer.MIN_VALUE,   Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE, 1 },
	        { 2,   2,   Integer.MIN_VALUE,   Integer.MIN_VALUE,  272,  -148, 1 },
	        { 1, 6,  Integer.MIN_VALUE,   Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE, 1 },
	        { 3, 11, Integer.MIN_VALUE,   Integer.MIN_VALUE,  -272,  -148, 1 },
	    },
	    
	    {
	        { 960 },{ 0, 9,  Integer.MIN_VALUE,   Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE, 1 },
	        { 2,   2,   Integer.MIN_VALUE,   Integer.MIN_VALUE,  Integer.MIN_VALUE,  126, 1 },
	        { 1, 6,  Integer.MIN_VALUE,   Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE, 1 },
	        { 3, 11, Integer.MIN_VALUE,   Integer.MIN_VALUE,  Integer.MIN_VALUE,  126, 1 },
	    },
	    
	    {
	        { 960 },{ 0, 9,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,  Integer.MIN_VALUE,   1 },
	        { 2,   2,  Integer.MIN_VALUE,  94,   Integer.MIN_VALUE,  -148, 1 },
	        { 1, 6,  Integer.MIN_VALUE,  Integer.MIN_VALUE, Integer.MIN_VALUE,  Integer.MIN_VALUE, 1 },
	        { 3, 11, Integer.MIN_VALUE,  94,  Integer.MIN_VALUE,  -148, 1 },
	    },
	    
	    {
	        { 960 },{ 0, 9,   Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   1 },
	        { 2,   2,   Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  148, 1 },
	        { 1, 6,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE, 1 },
	        { 3, 11, Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  148, 1 },
	    },
	    
	    {
	        { 960 },{ 0, 9,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   1 },
	        { 2,   2,   Integer.MIN_VALUE,   94,    Integer.MIN_VALUE,  -148, 1 },
	        { 1, 6,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,  Integer.MIN_VALUE,  1 },
	        { 3, 11, Integer.MIN_VALUE,   94,    Integer.MIN_VALUE,  -148, 1 },
	    },
	    
	    {
	        { 960 },{ 0, 9,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  1 },
	        { 2,   2,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  148, 0 },
	        { 1, 6,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE, 1 },
	        { 3, 11, Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  148, 0 },
	    },
	    
	    {
	    	{ 24000 },{ 0, 7, Integer.MIN_VALUE,  32,  0, 0, 0 },
	    	{ 1, 5, Integer.MIN_VALUE, 31,  0,  0, 0 },
	    	{ 4, 1, 88,   29,  0,  0, 0 },
	    	 
	    },
	   
	};
	
	/**
	 * Stage 1. Phases with only a duration row keep the screen empty for that time; for example,
	 * 48000 units is 3000 updates at 16 each.
	 */
	private final int[][][] stageLayoutB =
	{
	    {
	        { 9600 },{ 5,  23,  50,  68,  0, 0, 1 },
	        { 9, 13,  48,  66,  0, 0, 1 },
	        { 6, 14,  55,  63,  0, 0, 1 },
	    },
	    
	    {
	        { 3200},{ 5,  22,   Integer.MIN_VALUE,   Integer.MIN_VALUE,  0,  0, 1 },
	        { 9, 13,   Integer.MIN_VALUE,   Integer.MIN_VALUE,  0,  0, 1 },
	        { 6, 14,   Integer.MIN_VALUE,   Integer.MIN_VALUE,  0,  0, 0 },
	    },
	    
	    {
	        { 6400},{ 5,  23,   Integer.MIN_VALUE,   Integer.MIN_VALUE,  0,  0, 0 },
	        { 9, 13,   Integer.MIN_VALUE,   Integer.MIN_VALUE,  0,  0, 0 },
	    },
	    
	    {
	        // no sprites in this phase
	        { 48000},
	    },
	    
	    {
	        { 24000},{ 0, 8,  -13,  58,  111,  0, 0 },
	        { 1, 5,  -78,  57,   89,  0, 0 },
	    },
	        
	    {        
	        { 46400},
	    },
	    
	    {
	        { 24000},{ 1, 4,  189,   115, -111,  0, 0 },
	        { 0,  7,  254,   116,  -89,  0, 0 }, 
	    },
	    
	    {
	        { 43200},
	    },
	    
	    {
	        { 24000},{ 0, 8,  -13,  96,  111,  0, 0 },
	        { 1, 5,  -78,  95,   89,  0, 0 },
	    },
	    
	    {
	        { 73600},
	    },
	    
        {
	        { 9600},{ 1, 4,  189,  67, -44,  0, 0 },
	        { 0,  7,  254,  68, -35,  0, 0 },
	    },
	    
	    {
	        { 41600},{ 0, 8,  -13,  126,  44,  0, 0 },
	        { 1, 5, -78,  125,  35,  0, 0 }, 
	    }
	};
	
	/**
	 * Stage 2. Slot 8 changes its y divisor between 444, -380 and 380 in short 1600- and 1440-unit
	 * phases, so it moves down and up in turn while it slides left.
	 */
	private final int[][][] stageLayoutC =
	{
	    {
	        { 9600 },{ 5,  23,  50,  68,  0,   0, 1 },      
	        { 9, 15,  48,  66,  0,   0, 1 },
	        { 6, 21,  55,  63,  0,   0, 1 },
	    },
	    
	    {
	        { 3200 },{ 5,  22,   Integer.MIN_VALUE,  Integer.MIN_VALUE,  0,  0, 1 },
	        { 9, 15,   Integer.MIN_VALUE,  Integer.MIN_VALUE,  0,  0, 1 },
	        { 6, 21,   Integer.MIN_VALUE,  Integer.MIN_VALUE,  0,  0, 0 },
	    },
	    
	    {
	        { 6400},{ 5,  23,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  0,  0, 0 },
	        { 9, 15,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  0,  0, 0 },
	    },
	    
	    {
	        { 27200},{ 0, 19,   5,  116,  0,  0, 1 },
	        { 1,  18,   20,  115,  0,  0, 1 },
	        { 7,  20,   216,  58,  -300,  0, 1 },
	        { 8,  17,   216,  65,  -300,  0, 1 },
	    },
	    
	    {
	        { 24000},{ 0, 19,  Integer.MIN_VALUE,   Integer.MIN_VALUE,   Integer.MIN_VALUE,   Integer.MIN_VALUE, 1 },
	        { 1,  18,   Integer.MIN_VALUE,   Integer.MIN_VALUE,   Integer.MIN_VALUE,   Integer.MIN_VALUE, 1 },
	        { 7,  20,   Integer.MIN_VALUE,   Integer.MIN_VALUE,   -209,  Integer.MIN_VALUE, 1 },
	        { 8,  17,   Integer.MIN_VALUE,   Integer.MIN_VALUE,   -636,  444, 1 },
	    },
	    
	    {
	        { 1600},{ 0, 19,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,   1 },
	        { 1,  18,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,   1 },
	        { 7,  20,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,   1 },
	        { 8,  17,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  -590,  -380,1 },
	    },
	    
	    {
	        { 1600},{ 0, 19,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,   1 },
	        { 1,  18,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,   1 },
	        { 7,  20,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,    Integer.MIN_VALUE,   1 },
	        { 8,  17,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,    380, 1 },
	    },
	    
	    {
	        { 1600},{ 0, 19,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,    1 },
	        { 1,  18,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,    1 },
	        { 7,  20,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,    1 },
	        { 8,  17,  Integer.MIN_VALUE,  119,  Integer.MIN_VALUE,   -380,   1 },
	    },
	    
	    {
	        { 1600},{ 0, 19, Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,  1 },
	        { 1,  18, Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,  1 },
	        { 7,  20, Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,  1 },
	        { 8,  17, Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   380,  1 },
	    },
	    
	    {
	        { 1440},{ 0, 19, Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,  1 },
	        { 1,  18, Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,  1 },
	        { 7,  20, Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,  1 },
	        { 8,  17, Integer.MIN_VALUE,   119,  Integer.MIN_VALUE,  -380,1 },
	    },
	    
	    {
	        { 1440},{ 0, 19,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,   1 },
	        { 1,  18,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,   1 },
	        { 7,  20,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,    Integer.MIN_VALUE,   0 },
	        { 8,  17,  Integer.MIN_VALUE,  Integer.MIN_VALUE,  Integer.MIN_VALUE,    380, 1 },
	    },
	    
	    {
	        { 16000 },{ 0, 19, Integer.MIN_VALUE,   Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,  0 },
	        { 1,  18, Integer.MIN_VALUE,   Integer.MIN_VALUE,  Integer.MIN_VALUE,   Integer.MIN_VALUE,  0 },
	        { 8,  16, Integer.MIN_VALUE,   119,  0,   0,  0 }
	    },
	};
	
	/**
	 * Indexed by stage. The order must match the stage numbers that start chooses and the sound
	 * that update picks for each stage.
	 */
	private final int[][][][] layouts =
	{
	    stageLayoutA,
	    stageLayoutB,
	    stageLayoutC,
	};
	
	/**
	 * Rows are indexed by the image number in column 1 of the layout rows, so row order must
	 * follow the frame order of images. Column 0 only repeats that number, which is why the column
	 * constants below start at 1.
	 */
	private final int[][] spriteTable =
	{
	    // Index  Width    Height    pivotX   pivotY
	    {   0,    7,          7,       2,       2 },
	    {   1,	   15,         15,	   1,       2 },
	    {   2,	   13,         13,     1,       0 },
	    {   3,     13,         13,     1,       0 },
	    {   4,     15,         15,     1,       0 },
	    {   5,     15,         15,     1,       0 },
	    {   6,     15,         15,     1,       0 },
	    {   7,     13,         13,     1,       0 },
	    {   8,     13,         13,     1,       0 },
	    {   9,     13,         13,     1,       0 },
	    {   10,    13,         13,     1,       0 },
	    {   11,    13,         13,     1,       0 },
	    {   12,    63,         7,      0,       2 },
	    {   13,     7,          7,     2,       2 },
	    {   14,    63,         7,      0,       2 },
	    {   15,     7,          7,     2,       2 },
	    {   16,     7,         17,     0,       0 },
	    {   17,     7,         10,     0,       0 },
	    {   18,    15,         15,     0,       0 },
	    {   19,   13,        13,     0,       0 },
	    {   20,    30,         17,     0,       0 },
	    {   21,    42,         7,      0,       1 },
	    {   22,    30,        30,      2,       2 },
	    {   23,    30,        30,      2,       2 },
	    
	};
	    
	private static final int FRAME_WIDTH     = 1;
	private static final int FRAME_HEIGHT    = 2;
	private static final int PIVOT_X         = 3;
	private static final int PIVOT_Y         = 4;
}
