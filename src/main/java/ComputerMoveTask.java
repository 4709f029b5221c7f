/**
 * Plays the human's stone and then the computer's reply on a separate thread,
 * waiting for the board animation before each stone is placed.
 */
class ComputerMoveTask implements Runnable
{
  private BoardCanvas board;
  private int player;

  public ComputerMoveTask(BoardCanvas board, int mobileCol)
  {
    super();
    this.board = board;
    this.player = mobileCol;
  }

  private void waitUntilReady()
  {
    while (BoardCanvas.animStep < 4)
      try
      {
        Thread.sleep(5L);
      }
      catch (InterruptedException ignoredException1)
      {
      }
  }

  void start2()
  {
    new Thread(this).start();
  }

  public void run()
  {
    //  Player's move
    BoardCanvas.hideCursor = true;
    BoardCanvas.skin = BoardCanvas.player;
    BoardCanvas.moveTarget = player;
    BoardCanvas.animTime = 0L;
    BoardCanvas.animStep = 0;
    waitUntilReady();
    board.pulseFrame = 7;
    board.move = this;
    board.board.placeStone(player, BoardCanvas.player);
    BoardCanvas.animStep = -1;
    ++board.moveCount;
    if (board.moveCount >= BoardCanvas.boardSize)
    {
      board.pulseFrame = -1;
      board.move = null;
      BoardCanvas.gameState = 666;
      return;
    }
    if (board.board.countRun(board.highlighted, player, BoardCanvas.player))
    {
      board.pulseFrame = -1;
      board.move = null;
      GameMidlet.settings.humanWins++;
      GameMidlet.settings.saveSettings();
      board.scoreB = Math.min(board.scoreB + 1, 99);
      BoardCanvas.flashTime = 0L;
      BoardCanvas.gameState = BoardCanvas.player;
      return;
    }
    GameBoard.Move move = board.board.createMove();
    // retry at lower levels; if all fail, take the first cell whose value is 3
    for (int level = GameMidlet.settings.level; level >= 0; level--)
    {
      try
      {
        move = board.board.findMove(BoardCanvas.sideIndex, GameMidlet.settings.level);
        break;
      }
      catch (Exception ignoredException)
      {
        if (level-1 >= 0) continue;
        for (int ix = 0; ix < 441; ix++)
          if (board.board.board[ix] == 3)
          {
            move.cell = ix;
            break;
          }
      }
    }
    board.moveCursorToIndex(move.cell);
    board.pulseFrame = -1;
    //  Computer's move
    BoardCanvas.moveTarget = move.cell;
    BoardCanvas.animTime = 0L;
    BoardCanvas.skin = BoardCanvas.sideIndex;
    BoardCanvas.animStep = 0;
    waitUntilReady();
    board.board.placeStone(move.cell, BoardCanvas.sideIndex);
    BoardCanvas.animStep = -1;
    ++board.moveCount;
    if (board.moveCount >= BoardCanvas.boardSize)
    {
      board.pulseFrame = -1;
      board.move = null;
      BoardCanvas.gameState = 666;
      return;
    }
    if (board.board.countRun(board.highlighted, move.cell,
                                     BoardCanvas.sideIndex))
    {
      board.scoreA = Math.min(board.scoreA + 1, 99);
      GameMidlet.settings.computerWins++;
      GameMidlet.settings.saveSettings();
      BoardCanvas.flashTime = 0L;
      BoardCanvas.gameState = BoardCanvas.sideIndex;
    }
    board.move = null;
    BoardCanvas.highlight = BoardCanvas.player;
    BoardCanvas.hideCursor = false;
  }
}
