/**
 * Plays the human's stone and then the computer's reply on a separate thread,
 * waiting for the board animation before each stone is placed.
 */
class ComputerMoveTask implements Runnable
{
  /**
   * The canvas whose shared static animation fields and instance fields this worker drives while
   * the human's and the computer's stones are played.
   */
  private BoardCanvas board;
  private int humanCell;

  public ComputerMoveTask(BoardCanvas board, int humanCell)
  {
    this.board = board;
    this.humanCell = humanCell;
  }

  /**
   * Polls every 5 ms until the static animFrame reaches 4. This method never changes animFrame, so
   * another thread must advance it from the 0 set just before each call, or the loop never ends.
   * Interrupts are swallowed and polling continues.
   */
  private void waitUntilReady()
  {
    while (BoardCanvas.animFrame < 4)
      try
      {
        Thread.sleep(5L);
      }
      catch (InterruptedException ignoredException)
      {
      }
  }

  /**
   * Runs run() on its own thread, so the caller does not block during the animation waits.
   */
  void start()
  {
    new Thread(this).start();
  }

  public void run()
  {
    //  Player's move
    BoardCanvas.hideCursor = true;
    BoardCanvas.animSide = BoardCanvas.humanSide;
    BoardCanvas.targetCell = humanCell;
    // Zeroing animationStart and animFrame starts the stone animation; the stone is placed only
    // after waitUntilReady sees frame 4.
    BoardCanvas.animationStart = 0L;
    BoardCanvas.animFrame = 0;
    waitUntilReady();
    board.pulseFrame = 7;
    board.worker = this;
    board.board.placeStone(humanCell, BoardCanvas.humanSide);
    BoardCanvas.animFrame = -1;
    ++board.moveCount;
    // The full-board check comes before the win check, so a last stone that also completes a line
    // ends the game as GAME_OVER, not as a win. This return and the win return below leave
    // hideCursor true and turn unchanged.
    if (board.moveCount >= BoardCanvas.boardSize)
    {
      board.pulseFrame = -1;
      board.worker = null;
      BoardCanvas.gameState = BoardCanvas.GAME_OVER;
      return;
    }
    if (board.board.findWinningLine(board.highlighted, humanCell, BoardCanvas.humanSide))
    {
      board.pulseFrame = -1;
      board.worker = null;
      GameMidlet.settings.humanWins++;
      GameMidlet.settings.saveSettings();
      // The displayed score is capped at two digits: 98 becomes 99, and 99 stays 99.
      board.humanScore = Math.min(board.humanScore + 1, 99);
      BoardCanvas.blinkStart = 0L;
      BoardCanvas.gameState = BoardCanvas.humanSide;
      return;
    }
    // This object is the fallback result if every findMove call throws.
    GameBoard.Move move = board.board.createMove();
    // retry at lower levels; if all fail, take the first candidate cell
    for (int level = GameMidlet.settings.level; level >= 0; level--)
    {
      try
      {
        // Levels are tried from the configured one down to 0, and the first success wins. For
        // example, a throw at level 2 followed by success at level 1 uses the level-1 move. If
        // level 0 also throws, the first CANDIDATE cell in row-major order is taken. If there is
        // none, move.cell stays as createMove left it.
        move = board.board.findMove(BoardCanvas.computerSide, level);
        break;
      }
      catch (Exception ignoredException)
      {
        if (level > 0) continue;
        for (int ix = 0; ix < GameBoard.BOARD_SIZE * GameBoard.BOARD_SIZE; ix++)
          if (board.board.board[ix] == GameBoard.CANDIDATE)
          {
            move.cell = ix;
            break;
          }
      }
    }
    // The cursor is moved onto the computer's cell before its stone is animated.
    board.moveCursorToIndex(move.cell);
    board.pulseFrame = -1;
    //  Computer's move
    BoardCanvas.targetCell = move.cell;
    BoardCanvas.animationStart = 0L;
    BoardCanvas.animSide = BoardCanvas.computerSide;
    BoardCanvas.animFrame = 0;
    waitUntilReady();
    board.board.placeStone(move.cell, BoardCanvas.computerSide);
    BoardCanvas.animFrame = -1;
    ++board.moveCount;
    if (board.moveCount >= BoardCanvas.boardSize)
    {
      board.pulseFrame = -1;
      board.worker = null;
      BoardCanvas.gameState = BoardCanvas.GAME_OVER;
      return;
    }
    // Unlike the human branch, a computer win does not return. It falls through to clear worker,
    // hand the turn back and show the cursor again.
    if (board.board.findWinningLine(board.highlighted, move.cell,
                                     BoardCanvas.computerSide))
    {
      board.computerScore = Math.min(board.computerScore + 1, 99);
      GameMidlet.settings.computerWins++;
      GameMidlet.settings.saveSettings();
      BoardCanvas.blinkStart = 0L;
      BoardCanvas.gameState = BoardCanvas.computerSide;
    }
    board.worker = null;
    BoardCanvas.turn = BoardCanvas.humanSide;
    BoardCanvas.hideCursor = false;
  }
}
