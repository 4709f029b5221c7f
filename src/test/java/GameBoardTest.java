/*
 * Checks GameBoard's rules through its public calls: five stones in a line win in each of four
 * directions while four do not, placeStone refuses taken or out-of-range cells, and findMove
 * prefers completing its own line to blocking one. Each test builds its board with emptyBoard, so
 * no test depends on another's stones.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The rules that the game rests on. */
public class GameBoardTest
{
  /**
   * Calls clearBoard after construction so the tests do not depend on what the constructor leaves
   * in the cells.
   */
  static GameBoard emptyBoard()
  {
    GameBoard board = new GameBoard();
    board.clearBoard();
    return board;
  }

  @Test
  public void fiveInARowWinsInEachDirectionAndFourDoNot()
  {
    // Row, column and both diagonals; from (7,7) the farthest stone, at k = 4, is (11,11) or, for
    // {1,-1}, (11,3).
    int[][] directions = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
    for (int[] d : directions)
    {
      GameBoard board = emptyBoard();
      Vector line = new Vector();
      for (int k = 0; k < 3; k++)
        assertTrue(board.placeStone(GameBoard.index(7 + k * d[0], 7 + k * d[1]), 1));
      int fourth = GameBoard.index(7 + 3 * d[0], 7 + 3 * d[1]);
      // isWinningMove is asked about an empty cell before the stone goes there; three stones plus
      // this one make only four.
      assertFalse(board.isWinningMove(fourth, 1));
      board.placeStone(fourth, 1);
      assertFalse(board.findWinningLine(line, fourth, 1));

      int fifth = GameBoard.index(7 + 4 * d[0], 7 + 4 * d[1]);
      assertTrue(board.isWinningMove(fifth, 1));
      // The same cell wins nothing for side 2, which has no stones on this board.
      assertFalse(board.isWinningMove(fifth, 2));
      board.placeStone(fifth, 1);
      assertTrue(board.findWinningLine(line, fifth, 1));
      // Exactly five entries here means the failed search at the fourth stone left line empty, or
      // that findWinningLine clears it before filling it.
      assertEquals(5, line.size());
      // The first stone is included, so the line is gathered on both sides of the last placed
      // cell, not only ahead of it.
      assertTrue(line.contains(new Integer(GameBoard.index(7, 7))));
    }
  }

  @Test
  public void placeStoneRefusesOccupiedWallAndOutsideCells()
  {
    GameBoard board = emptyBoard();
    assertTrue(board.placeStone(GameBoard.index(9, 9), 1));
    assertFalse(board.placeStone(GameBoard.index(9, 9), 2));
    // A row of -1, a column of 19, a negative index and an index of BOARD_SIZE squared must all be
    // refused.
    assertFalse(board.placeStone(GameBoard.index(-1, 5), 2));
    assertFalse(board.placeStone(GameBoard.index(5, 19), 2));
    assertFalse(board.placeStone(-1, 2));
    assertFalse(board.placeStone(GameBoard.BOARD_SIZE * GameBoard.BOARD_SIZE, 2));
    // The refused placement by side 2 left side 1's stone in the cell.
    assertEquals(1, board.board[GameBoard.index(9, 9)]);
  }

  @Test
  public void findMoveBlocksAnOpenFourAndCompletesItsOwnFirst()
  {
    GameBoard board = emptyBoard();
    // Side 1 has four in row 12, columns 5 to 8, so either end cell stops the fifth.
    for (int col = 5; col < 9; col++)
      board.placeStone(GameBoard.index(12, col), 1);
    board.placeStone(GameBoard.index(3, 3), 2);
    int block = board.findMove(2, 1).cell;
    assertTrue(block == GameBoard.index(12, 4) || block == GameBoard.index(12, 9));

    // Side 2 now has column 3 from row 3 to row 6; completing it at (2,3) or (7,3) must win out
    // over blocking row 12.
    for (int row = 4; row < 7; row++)
      board.placeStone(GameBoard.index(row, 3), 2);
    int win = board.findMove(2, 1).cell;
    assertTrue(win == GameBoard.index(2, 3) || win == GameBoard.index(7, 3));
  }
}
