/*
 * Runs the on-screen board for a two-side stone-placing game on a fixed 176x208 full-screen
 * canvas, with a cursor that scrolls a window over a 19x19 grid. showNotify starts a frame loop:
 * run advances timers in updateAnimations, repaints, and scheduleFrame queues the next run through
 * Display.callSerially, so drawing and the loop share the event thread. keyPressed moves the
 * cursor or, on fire, hands the chosen cell to a ComputerMoveTask kept in worker. Game state lives
 * mostly in static fields that resetGame reinitialises and paint reads.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BoardCanvas extends FullCanvas implements Runnable
{

	/**
	 * gameState is GAME_PLAYING while a game runs, GAME_OVER for a finished game with no winner,
	 * and otherwise a side number, which paintHud compares with humanSide to pick the win or loss
	 * image.
	 */
	public final static int
		FRAME_MS = 20,
		GAME_PLAYING = -1;
	public final static int
		GAME_OVER = 666;

	private Font smallFont, mediumFont;

	GameBoard board;
	/**
	 * Non-null while a computer move task exists; a second move and the menu soft keys are refused
	 * until it is cleared.
	 */
	ComputerMoveTask worker;

	static int
		cursorX, cursorY,
		scrollX, scrollY,
		cellWidth, cellHeight,
		humanSide, turn;

	static int
		pulseFrame,
		gameState;

	/**
	 * animFrame is -1 when no placement animation runs, else a frame 0..4 of the five-frame stone
	 * strip drawn at targetCell for animSide.
	 */
	static int
		targetCell,
		animSide, animFrame,
		columns, rows;

	static int
		maxScroll, boardSize;

	static int moveCount;

	/**
	 * Holds Integer board indices that paintBoard flashes behind stones after a game ends with a
	 * winner.
	 */
	Vector
		highlighted = new Vector(8);

	static boolean
		blink;

	static long
		pulseStart = 0,
		animationStart= 0,
		blinkStart = 0;

	/**
	 * localClose stops the frame loop in run once the menu has been opened.
	 */
	boolean
		finished,
		localClose = false;

	int
		computerScore,
		humanScore;

	
	public BoardCanvas( )
	{

		mediumFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
		smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );

		board = new GameBoard();

		// Stone sprites are strips of five equal frames, so one cell is a fifth of the strip
		// width.
		cellWidth = GameMidlet.sprites[3].getWidth() / 5;
		cellHeight = GameMidlet.sprites[3].getHeight();
		// The visible window fits as many cells of pitch cellWidth+1 as 164 by 182 pixels allow;
		// for example a 12-pixel cell gives 164/13 = 12 columns.
		columns = 164 / ( cellWidth + 1 );
		rows = 182 / ( cellHeight + 1 );
		// 18 is the last cursor coordinate on the 19-wide grid, so the cursor ranges over 0..18.
		maxScroll = 18;
		boardSize = 19 * 19;
	}

	/**
	 * Pads each frame to at least FRAME_MS: if the work took 5 ms it sleeps 15 ms, and if it took
	 * 20 ms or more it does not sleep, before queuing run again.
	 */
	final void scheduleFrame( long start, long elapsed )
	{
		if( ( elapsed = ( elapsed - start ) ) < FRAME_MS ){
			try{ Thread.sleep( FRAME_MS - elapsed ); }catch ( Exception e ) { }
		}
		
		Display.getDisplay( GameMidlet.instance ).callSerially( this );
	}

	public void run(){
	
		// Ends the loop when the menu was opened or another screen is showing; showNotify restarts
		// it when this canvas returns.
		if( localClose || ( Display.getDisplay( GameMidlet.instance).getCurrent() != this) ) 
			return;
		
		long start;
		
		start = System.currentTimeMillis();
		
		updateAnimations();
		repaint();

		scheduleFrame( start, System.currentTimeMillis() );
	}
	
	protected void showNotify(){
		// With both times zero the elapsed time is 0, so the first frame is delayed a full
		// FRAME_MS.
		scheduleFrame( 0, 0 );
	}
	
	private static final int STONE_LIMIT = 21 * 21;

	boolean isFreeCell(){
	
		int index, cell;

		// The board array is indexed as (row, column), hence cursorY before cursorX.
		index = GameBoard.index(  cursorY, cursorX );
		cell = board.board[ index ];

		if( index < 0 || index >= STONE_LIMIT ) return false;
		if( cell == GameBoard.WALL ) return false;

		// Only EMPTY and CANDIDATE cells accept a stone; anything else, including the other sides'
		// stones, is refused.
		return cell == GameBoard.CANDIDATE || cell == GameBoard.EMPTY;
	}
	
	protected void keyPressed( int keyCode ){

		int action = 999;

		// Soft keys open the menu only when no computer move is running; during one they act like
		// the centre key.
		if( keyCode == FullCanvas.KEY_SOFTKEY1 || keyCode == FullCanvas.KEY_SOFTKEY2 ){

			if( worker == null ){
				localClose = true;				
				GameMidlet.showMenu();
				return;
			} /* switch to the key code dedicated to the main action */
			else
				keyCode = Canvas.KEY_NUM5;
		}		
		else
			action = getGameAction( keyCode);
		
		/* check for a user move */

		if( action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 ){
		
			// Once a game has ended, the fire key starts a new one instead of placing a stone.
			if( ( gameState != GAME_PLAYING ) ){
				resetGame();
				return;
			}
			else if ( worker == null && isFreeCell() ){
				
				// turn switches to the computer before the task starts so the HUD turn marker
				// updates at once.
				turn = computerSide;
				repaint();
								
				( worker = new ComputerMoveTask( this, GameBoard.index( cursorY, cursorX ) ) ).start();
			}
		}
		
		if( action == Canvas.UP || keyCode == Canvas.KEY_NUM2 ) moveUp();
		if( action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8 ) moveDown();
		if( action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6 ) moveRight();
		if( action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4 ) moveLeft();
		// The corner number keys move diagonally by combining one horizontal and one vertical
		// step.
		if( keyCode == Canvas.KEY_NUM1 ) { moveLeft(); moveUp(); }
		if( keyCode == Canvas.KEY_NUM3 ) { moveRight(); moveUp(); }
		if( keyCode == Canvas.KEY_NUM7 ) { moveLeft(); moveDown(); }
		if( keyCode == Canvas.KEY_NUM9 ) { moveRight(); moveDown(); }
	}

	void moveUp()
	{
		if( cursorY > 0 )
		{
			cursorY--;
			// The window scrolls one row only when the cursor leaves its top edge, so the cursor
			// always stays visible.
			if( ( cursorY - scrollY < 0 ) && ( scrollY > 0 )  )
			{
				scrollY--;
			}
		}
	}

	void moveDown()
	{
		if( cursorY < maxScroll )
		{
			cursorY++;
			// Scrolls when the cursor passes the last visible row, but never so far that the
			// window runs past row 18; the scrollY <= maxScroll - rows test caps scrollY at 19 -
			// rows.
			if( ( cursorY - scrollY >= rows ) && ( scrollY <= maxScroll - rows )  )
			{
				scrollY++;
			}
		}
	}

	void moveRight()
	{
		if( cursorX < maxScroll )
		{
			cursorX++;
			if( ( cursorX - scrollX >= columns  ) && ( scrollX <= maxScroll - columns )  )
			{
				scrollX++;
				
			}
		}
	}

	void moveLeft()
	{
		if( cursorX > 0 )
		{
			cursorX--;
			if( ( cursorX - scrollX < 0 ) && ( scrollX > 0 )  )
			{
				scrollX--;
			}
		}
	}

	void moveCursorToIndex( int index ){
		moveCursorTo( GameBoard.column( index ), GameBoard.row( index )  );
	}

	/**
	 * Moves one cell at a time through the single-step methods, x first then y, so scrolling
	 * follows exactly the same rules as key presses.
	 */
	void moveCursorTo( int x, int y )
	{
		int value, i;

		if( ( value = ( x - cursorX ) ) != 0 ) {
			if( value > 0 ) {
				for( i = 0; i < value; i++ )
				{
					moveRight();
				}
			}
			else {
				value = value * -1;
				for( i = 0; i < value; i++ ) {
					moveLeft();
				}
			}
		}

		if( ( value = ( y - cursorY ) ) != 0 ) {

			if( value > 0 ) {
				for( i = 0; i < value; i++ ) {
					moveDown();
				}
			} else {
				value = value * -1;
				for( i = 0; i < value; i++ ) {
					moveUp();
				}
			}
		}
	}

	private void updateAnimations(){
	
		long time;

		if( pulseFrame != -1 ) {

			time = System.currentTimeMillis();
			if( ( time - pulseStart  ) > 150 ) {
				// Cycles the indicator through sprites 7, 8, 9 every 150 ms; -1 keeps it hidden.
				if( pulseFrame == 7 )
					pulseFrame = 8;
				else if( pulseFrame == 8 )
					pulseFrame = 9;
				else if( pulseFrame == 9 )
					pulseFrame = 7;

				pulseStart = System.currentTimeMillis();
			}
		}

		if( animFrame != -1 )
		{
			time = System.currentTimeMillis();
			if( ( ( time - animationStart ) ) > 75 )
			{
				// Advances one frame every 75 ms and then holds on the last frame, 4, until
				// another part of the program resets animFrame.
				if( animFrame < 4 ) ++animFrame;
				else animFrame = 4;

				animationStart = System.currentTimeMillis();
			}
		}

		if( gameState != GAME_PLAYING ) {
			time = System.currentTimeMillis();
			// After a game ends the result image blinks, shown for 850 ms and hidden for 350 ms.
			if( ( time - blinkStart ) > ( blink ? 850 : 350 ) ) {
				blink = !blink;
				blinkStart = System.currentTimeMillis();
			}
		}
	}
	
	
	
	static boolean hideCursor;
	static int computerSide;

	public void paint( Graphics g )
	{
	
		g.setClip( 0, 0, 176, 208 );
		// Anchor 20 is TOP|LEFT, the anchor used for every image drawn here except the centred
		// result image.
		g.drawImage( GameMidlet.logoImage, 0, 0, 20);

		paintBoard( g );
		paintHud( g );
	}
	
	
	
	/**
	 * Draws the grid at origin (7,21) with a cell pitch of cellWidth+1, edge ticks showing which
	 * directions can still scroll, then either the placement animation or the cursor, then the
	 * stones in the window.
	 */
	private void paintBoard( Graphics g ){
		int height, index, offset, cell;
		int targetCellX, targetCellY;
		int pColumn;

		g.setClip ( 0, 0, 176, 208 );

		/* table cells */
		g.setColor( 127, 84, 33 );
		for( pColumn = 0; pColumn < columns; pColumn++ )
			for( height = 0; height < rows; height++  )
				g.drawRect( 7 + pColumn * ( cellWidth + 1 ), 21 + height * ( cellHeight + 1 ), cellWidth + 1, cellHeight + 1 );

		/* draw the arrows around the main table like those coming in and out */
		if ( ( (cursorX - scrollX) < 0 ) || ( scrollX > 0 ) )
			for ( height = 0; height < rows; height++ )
			{
				index = 7;
				offset = 21 + height * ( cellHeight + 1 );
				g.drawLine( index, offset, index - 2, offset );
			}

		if ( ( cursorX - scrollX >= columns )|| ( scrollX <= maxScroll - columns ) )
			for ( height = 0; height < rows; height++ )
			{
				index = 7 + columns * ( cellHeight + 1 );
				offset = 21 + height * ( cellHeight + 1 );
				g.drawLine( index, offset, index + 2, offset );
			}

		if ( ( cursorY - scrollY < 0 ) || ( scrollY > 0 ) )
			for ( pColumn = 0; pColumn < columns; pColumn++ ){
				index = 7 + pColumn * ( cellWidth + 1 );
				offset = 21;
				g.drawLine( index, offset, index, offset - 2 );
			}

		if ( ( cursorY - scrollY >= rows )|| ( scrollY <= maxScroll - rows ) ){
			for ( pColumn = 0; pColumn < columns; pColumn++ ){
				index = 7 + pColumn * ( cellWidth + 1 );
				offset = 21 + rows * ( cellHeight + 1 );
				g.drawLine( index, offset, index, offset + 2 );
			}
		}

		/* draw sprite transition for the target cell */
		if( animFrame != -1 ){
		
			targetCellX = GameBoard.column( targetCell );
			targetCellY = GameBoard.row( targetCell );

			height = 7 + ( targetCellX - scrollX ) * ( cellWidth + 1 ) + 1;
			offset = 21 + ( targetCellY - scrollY ) * ( cellHeight + 1 ) + 1;

			g.setClip( height, offset, cellWidth, cellHeight );
			
			// The clip exposes one cell, and shifting the strip left by animFrame*cellWidth
			// selects that frame; side 2 uses sprite 1 and other sides use sprite 3.
			g.drawImage( GameMidlet.sprites[( ( animSide == 2 ) ? 1 : 3 ) ], height - ( animFrame * cellWidth ), offset, 20 );
		}
		else if ( !hideCursor)
		{
			/* draw current selected cell */
			
			height = 7 + ( cursorX - scrollX ) * ( cellWidth + 1 ) + 1;
			offset = 21 + ( cursorY - scrollY ) * ( cellHeight + 1 ) + 1;
			g.setClip ( height, offset, cellWidth, cellHeight );
			g.drawImage( GameMidlet.sprites[ ( ( humanSide == 2 ) ? 2 : 4 ) ], height, offset, 20 );
		}

		/* draw the current table cells */
		for ( pColumn = scrollX; pColumn < scrollX + columns; pColumn++ ){
			for ( height = scrollY; height < scrollY + rows; height++  ){
				Image stone = null;

				cell = board.board [ GameBoard.index( height, pColumn ) ];
									
				if ( cell == GameBoard.PLAYER_ONE ) stone = GameMidlet.sprites[3];else
				if ( cell == GameBoard.PLAYER_TWO ) stone = GameMidlet.sprites[1];

				if ( stone != null ) {

					index = 7 + ( pColumn - scrollX ) * ( cellWidth + 1 ) + 1;
					offset = 21 + ( height - scrollY ) * ( cellHeight + 1 ) + 1;
					g.setClip( index, offset, cellWidth, cellHeight );

					// Only when a side has won, and during the blink's hidden phase, are the
					// highlighted stones filled with a lighter colour, so they alternate with the
					// result image.
					if( ( gameState != GAME_PLAYING ) &&  ( gameState != GAME_OVER ) && !blink ){
					
						for ( Enumeration e = highlighted.elements(); e.hasMoreElements(); ) {
							int indexMove = ((Integer) e.nextElement());
							int stoneColumn = GameBoard.column( indexMove );
							int stoneRow = GameBoard.row( indexMove );
							if( stoneColumn != pColumn || stoneRow != height ) continue;
							g.setColor( 230, 149, 58 );
							g.fillRect( index, offset, cellWidth + 1, cellHeight + 1 );

							g.setColor( 127, 84, 33 );
							g.drawRect( index, offset, cellWidth + 1, cellHeight + 1 );
						}
					}
					// Offset by four cell widths so the clip shows the fifth, final frame of the
					// strip, a fully placed stone.
					g.drawImage( stone,
								 index - ( cellWidth * 4 ),
								 offset,
								 20);
				}
			}
		}
	}
	
	/**
	 * Draws the side 1 stone and score on the left and the side 2 stone and score on the right,
	 * each with a turn marker, then either the blinking result or the computer's thinking
	 * indicator.
	 */
	private void paintHud( Graphics g ){
		int _x = 3, _y = 2;
		final int STEP = cellWidth;

		g.setClip( _x, _y, cellWidth, cellHeight );
		g.drawImage( GameMidlet.sprites[3], _x - ( STEP * 4 ), _y, 20 );
		g.setClip( 0, 0, 176, 208 );
		_x = _x + ( STEP + 2 );
		GameMidlet.drawDigits( ( ( humanSide == 1 ) ? humanScore : computerScore ), 2, g, GameMidlet.sprites[14], _x, 5 );
		// Each digit is a tenth of the digit sprite plus one pixel of spacing, and two digits are
		// drawn.
		_x = _x + ( ( ( GameMidlet.sprites[14].getWidth() / 10 ) + 1 ) * 2 );

		if( turn == 1 ) {
			g.setClip( 0, 0, 176, 208 );
			if( gameState == GAME_PLAYING )
				g.drawImage( GameMidlet.sprites[12], _x, 3, 20 );
		}

		g.setClip( _x = 176 - cellWidth - 3, _y, cellWidth, cellHeight );
		g.drawImage( GameMidlet.sprites[1], _x - ( STEP * 4 ), _y, 20 );
		g.setClip( 0, 0, 176, 208 );

		_x = _x - 2;
		_x = _x - ( ( ( GameMidlet.sprites[14].getWidth() / 10 ) + 1 ) * 2 );
		GameMidlet.drawDigits( ( ( humanSide == 2 ) ? humanScore : computerScore ), 2, g, GameMidlet.sprites[14], _x, 5 );
		_x = _x - GameMidlet.sprites[13].getWidth();
		_x = _x - 2;

		if( turn == 2 ) {
			g.setClip( 0, 0, 176, 208 );
			if( gameState == GAME_PLAYING )
				g.drawImage( GameMidlet.sprites[13], _x, 3, 20 );
		}

		if( gameState != GAME_PLAYING )
		{
			g.setClip( 0, 0, 176, 208 );
			if( blink ) {
				if( gameState == GAME_OVER ) {
					g.drawImage( GameMidlet.sprites[0], 88, 104, 3 );
				} else {
					// Sprite 10 is shown when the winning side equals humanSide and 11 otherwise,
					// centred on the screen with anchor 3 (HCENTER|VCENTER).
					g.drawImage( GameMidlet.sprites[ ( gameState == humanSide ) ? 10 :11 ], 88, 104, 3 );
				}
			}
		}		
		else
		{
			g.setClip( 0, 0, 176, 208 );
			if ( pulseFrame != -1 )
			{

				// The pulsing indicator sits under whichever corner belongs to the computer's
				// side.
				if ( computerSide == 1 )
				{
					g.drawImage( GameMidlet.sprites[5], 1, 11, 20 );
					_x = 5;
					_y = 17;
				}
				else
				{
					g.drawImage( GameMidlet.sprites[6], 137, 11, 20 );
					_x = 141;
					_y = 17;
				}

				g.drawImage( GameMidlet.sprites[pulseFrame], _x, _y, 20 );
			}
		}
	}
	
	public void resetGame(){

		gameState = GAME_PLAYING;
		board.clearBoard();

		// The setting picks the human's side; when it is 2 the human moves first, otherwise the
		// computer opens.
		humanSide = GameMidlet.settings.firstMove;
		computerSide = GameBoard.opponent( humanSide );

		if( humanSide == 2 )
			turn = humanSide;
		else
			turn = computerSide;

		gameState = GAME_PLAYING;
		worker  = null;
		pulseFrame = -1;
		animSide = -1;
		animFrame = -1;
		hideCursor = false;
		blink = true;

		// Cursor and scroll are zeroed first so moveCursorTo's stepping recomputes the scroll
		// window for the centre cell.
		cursorX = ( cursorY = 0 );
		scrollX = ( scrollY = 0 );

		moveCount = 0;

		/* start from the centre of the board */
		int centerX = 9, centerY = 9;
		moveCursorTo( centerX, centerY );

		if( turn == computerSide)
		{
			// The computer's opening stone always goes on the centre cell (9,9) and the turn
			// passes straight to the human.
			board.placeStone( GameBoard.index( centerX, centerY ), computerSide );
			moveCount++;
			turn = humanSide;
		}

	}
}
