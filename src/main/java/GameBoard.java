/*
 * Holds a five-in-a-row board with a wall border and chooses computer moves. placeStone adds
 * stones, marks nearby free cells as candidates and rescores them for both players through
 * scoreCell, scorePattern and scanLine. findMove first looks for an immediate five, then runs
 * negamax inside a shifting aspiration window. negamax ranks candidates by the stored scores,
 * recurses on clones, and at depth zero uses searchScore. clearBoard must run before play, because
 * the wall border is what stops every line walk.
 */
import java.util.Vector;

public class GameBoard {
  /**
   * Includes a one-cell wall on each side, which leaves 19 by 19 playable cells.
   */
  public static final int BOARD_SIZE    = 21;

  public static final int EMPTY         =  0;
  public static final int PLAYER_ONE    =  1;
  public static final int PLAYER_TWO    =  2;
  final static int CANDIDATE  =  3;
  final static int WALL       =  4;

  /**
   * Three planes of 441 ints: cell states first, then PLAYER_ONE scores of candidate cells at
   * offset 441, then PLAYER_TWO scores at offset 882.
   */
  int[] board;

  // Pattern scores indexed by line length, gap flag and blocked-ends flag
  private static int SCORE_TABLE[][][] = new int[5][2][2];

  static {
    SCORE_TABLE[0][0][0] = 0;
    SCORE_TABLE[0][0][1] = 0;
    SCORE_TABLE[0][1][0] = 0;
    SCORE_TABLE[0][1][1] = 0;
    SCORE_TABLE[1][0][0] = 10;
    SCORE_TABLE[1][0][1] = 2;
    SCORE_TABLE[1][1][0] = 8;
    SCORE_TABLE[1][1][1] = 0;
    SCORE_TABLE[2][0][0] = 42;
    SCORE_TABLE[2][0][1] = 10;
    SCORE_TABLE[2][1][0] = 42;
    SCORE_TABLE[2][1][1] = 8;
    SCORE_TABLE[3][0][0] = 400;
    SCORE_TABLE[3][0][1] = 80;
    SCORE_TABLE[3][1][0] = 120;
    SCORE_TABLE[3][1][1] = 80;
    SCORE_TABLE[4][0][0] = 1024;
    SCORE_TABLE[4][0][1] = 1024;
    SCORE_TABLE[4][1][0] = 80;
    SCORE_TABLE[4][1][1] = 80;
  }

  /**
   * Output of search: the side to move when the forcing sequence stopped, and how many stones it
   * placed.
   */
  private class SearchState {
    public int player = 0;
    public int depth = 0;
  }

  private final static int MOVE_LIMIT = 10;
  private final static int DEPTH_LIMIT = 10;

  /**
   * Its score is a combined threat score, a search value, or 9999 for a forced reply, depending on
   * which method produced it.
   */
  public class Move {
    int cell, score;
    public Move() {
    }

    public Move(Move move) {copyFrom(move);}
	void copyFrom(Move move){cell = move.cell; score = move.score;}
  }

  public Move createMove() {
      return new Move();
  }

  /**
   * Offsets of the eight neighbours in the 21-wide array: ±22 and ±20 are diagonals, ±21 is the
   * column and ±1 is the row.
   */
  private int[] DIRECTIONS = {
    -22, -21, -20, -1, 1, 20, 21, 22
  };

  private class MoveList {
    Move[] moves = new Move[MOVE_LIMIT];
    
    public MoveList() {
    }

    /**
     * Must run before add. It gives every slot a score of -2000000 so any real score displaces it;
     * unfilled slots keep cell 0.
     */
    void reset() {
      for(int i = 0; i < MOVE_LIMIT; i++) {
        moves[i] = new Move();
        moves[i].score = -2000000;
      }
    }

    /**
     * Overwrites the last slot and bubbles the new entry forward, which keeps the list in
     * descending order. A score not above the current last one, including a tie, is dropped.
     * Values are copied, so callers may reuse the argument.
     */
    void add(Move move) {
      if(move.score <= moves[MOVE_LIMIT - 1].score)
        return;

      Move temp = new Move();
      moves[MOVE_LIMIT - 1].copyFrom(move);

      for(int i = MOVE_LIMIT - 2; i >= 0; i--) {
        if(moves[i].score < moves[i + 1].score) {
          temp.copyFrom(moves[i]);
          moves[i].copyFrom(moves[i + 1]);
          moves[i + 1].copyFrom(temp);
        }
      }
    }
  }


  public GameBoard() {
    board = new int[BOARD_SIZE * BOARD_SIZE * 3];
  }

  /**
   * Copies all three planes, so the copy keeps the candidate scores and can be played on
   * independently.
   */
  public Object clone() {
    GameBoard copy =  new GameBoard();
    for(int i = 0; i < BOARD_SIZE * BOARD_SIZE * 3; i++)
      copy.board[i] = board[i];
    return copy;
  }

  public void clearBoard() {

    for(int i = 0; i < BOARD_SIZE * BOARD_SIZE * 3; i++)
      board[i] = EMPTY;

    for(int i = 0; i < BOARD_SIZE; i++)
      for(int j = 0; j < BOARD_SIZE; j++)
        board[i * BOARD_SIZE + j] = EMPTY;

    for(int i = 0; i < BOARD_SIZE; i++) {
      board[(i + 1) * BOARD_SIZE - 1] = board[i * BOARD_SIZE] = WALL;
    }
    for(int i = 0; i < BOARD_SIZE; i++) {
      board[BOARD_SIZE * BOARD_SIZE - i - 1] = board[i] = WALL;
    }
  }

  /**
   * Counts the player's stones on both sides of cell, excluding cell itself. Four or more means a
   * stone at cell makes five; walls end the walk.
   */
  private boolean countRun(int cell, int step, int player) {
    int count = 0, cur = 1;
    while(board[cell + cur * step] == player) {
      count++;
      cur++;
    }
    cur = 1;
    while(board[cell - cur * step] == player) {
      count++;
      cur++;
    }
    if(count >= 4) return true;
    return false;
  }

  /**
   * Checks the two diagonals (steps 20 and 22), the column (21) and the row (1). The contents of
   * cell itself are not checked.
   */
  public boolean isWinningMove(int cell, int player) {
    if(countRun(cell, BOARD_SIZE - 1, player)) return true;
    if(countRun(cell, BOARD_SIZE, player)) return true;
    if(countRun(cell, BOARD_SIZE + 1, player)) return true;
    if(countRun(cell, 1, player)) return true;
    return false;
  }

  private boolean collectRun(Vector line, int cell, int step, int player) {
    int count = 0;
    int cur = 1;

    while(board[cell + cur * step] == player) {
        line.addElement(new Integer(cell + cur * step));
      count++;
      cur++;
    }
    cur = 1;
    while(board[cell - cur * step] == player) {
        line.addElement(new Integer(cell - cur * step));
      count++;
      cur++;
    }
    line.addElement(new Integer(cell));
    if(count >= 4) return true;
    return false;
  }

  /**
   * Clears line before each direction. On true, line holds exactly the cells of the winning line,
   * with cell itself last.
   */
  public boolean findWinningLine(Vector line, int cell, int player) {
    line.removeAllElements();
    if(collectRun(line, cell, BOARD_SIZE - 1, player)) return true;
    line.removeAllElements();
    if(collectRun(line, cell, BOARD_SIZE, player)) return true;
    line.removeAllElements();
    if(collectRun(line, cell, BOARD_SIZE + 1, player)) return true;
    line.removeAllElements();
    if(collectRun(line, cell, 1, player)) return true;
    return false;
  }

  /**
   * Rejects indices outside the state plane and occupied cells. It then marks empty cells up to
   * two steps away as candidates. Last, it rescores every candidate up to five steps away in each
   * direction for each player, and stops a direction at the first wall so the walk cannot wrap
   * into another row.
   */
  public boolean placeStone(int cell, int player) {
    int i, next;

    if(cell < 0 || cell >= BOARD_SIZE * BOARD_SIZE) return false;

    if(board[cell] == WALL) return false;
    if(board[cell] != CANDIDATE && board[cell] != EMPTY) return false;

    board[cell] = player;

    for(i = 0; i < 8; i++)
      for(int k = 1; k <= 2; k++) {
        next = cell + DIRECTIONS[i] * k;
        if(next >= 0 && next < BOARD_SIZE * BOARD_SIZE && board[next] == EMPTY)
          board[next] = CANDIDATE;
      }

    int boardOffset = BOARD_SIZE * BOARD_SIZE;
    for(i = 0; i < 8; i++)
      for(int k = 1; k <= 5; k++) {
        next = cell + DIRECTIONS[i] * k;
        if(next >= 0 && next < BOARD_SIZE * BOARD_SIZE) {
          int c = board[next];
          if(c == CANDIDATE) {
            int v = scoreCell(next, PLAYER_ONE);
            board[next + boardOffset] = v;
          }
          if(c == WALL) break;
        }
      }

    boardOffset += BOARD_SIZE * BOARD_SIZE;
    for(i = 0; i < 8; i++)
      for(int k = 1; k <= 5; k++) {
        next = cell + DIRECTIONS[i] * k;
        if(next >= 0 && next < BOARD_SIZE * BOARD_SIZE) {
          int c = board[next];
          if(c == CANDIDATE) {
            int v = scoreCell(next, PLAYER_TWO);
            board[next + boardOffset] = v;
          }
          if(c == WALL) break;
        }
      }

    return true;
  }

  /**
   * Adds own minus opponent score over all candidates to the best own score, then clamps to
   * ±16384. Example: (own 42, opp 10) and (own 8, opp 80) give r = -40, b = 42, result 2. With no
   * candidates the result is -5000.
   */
  private int evaluateBoard(int player) {
    int own = 0, opponent = 0;
    if(player == PLAYER_ONE) {own = BOARD_SIZE * BOARD_SIZE; opponent = BOARD_SIZE * BOARD_SIZE * 2;}
    else {own = BOARD_SIZE * BOARD_SIZE * 2; opponent = BOARD_SIZE * BOARD_SIZE;}

    int b = -5000, r = 0;
    for(int i = 0; i < BOARD_SIZE * BOARD_SIZE; i++) {
      if(board[i] == CANDIDATE) {
        int ownScore = board[own + i];
        int opponentScore = board[opponent + i];

        r += ownScore - opponentScore;
        if(ownScore > b) b = ownScore;
      }
    }
    b += r;

    if(b > 16384) b = 16384;
    if(b < -16384) b = - 16384;
    return b;
  }

  /**
   * openEnds is 1 when a one-cell gap was crossed; blockedEnds is 1 when the run ends at a wall or
   * an opponent stone.
   */
  private class LineScan {
    public int totalLength = 0, blockedEnds = 0, openEnds = 0, forwardLength = 0;
  }

  /**
   * If the run stops on a free cell followed by an own stone, the walk steps over that gap.
   * Example: stone, stone, gap, stone, free gives forwardLength 2, openEnds 1, totalLength 3.
   */
  private void scanLine(int cell, int direction, int player, LineScan result) {

    result.openEnds = 0;
    result.blockedEnds = 0;

    int opponent = opponent(player);
    int length = 0;

    do {
      length++;
    } while(board[cell + length * direction] == player);

    result.forwardLength = length - 1;
    result.totalLength = length - 1;

    if(result.totalLength == 0) return;

    if(board[cell + length * direction] == WALL || board[cell + length * direction] == opponent) {
      result.blockedEnds = 1;
    } else if(board[cell + (length + 1) * direction] == player) {
      result.openEnds = 1;
      do {
        length++;
      } while(board[cell + length * direction] == player);
      if(board[cell + length * direction] == WALL || board[cell + length * direction] == opponent) result.blockedEnds = 1;
      result.totalLength = length - 2;
    }
  }

  /**
   * Gap-free stones on both sides reaching four make a five, which returns 16384. Otherwise the
   * stone count is capped at 4. With both ends blocked, the line scores only if stones plus gaps
   * reach four, and two gaps cost two stones. Example: two stones on one side, one on the other,
   * open, gives SCORE_TABLE[3][0][0] = 400.
   */
  private int scorePattern(int cell, int offset, int player) {
    LineScan scan = new LineScan();
    scanLine(cell, offset, player, scan);

    int r0 = scan.blockedEnds, r1 = scan.openEnds, r2 = scan.totalLength;
    int forward = scan.forwardLength;
    scanLine(cell, -offset, player, scan);
    r0 += scan.blockedEnds; r1 += scan.openEnds; r2 += scan.totalLength;

    if(forward + scan.forwardLength >= 4) return 16384;

    if(r2 > 4) r2 = 4;
    if(r0 == 2) {
      if(r2 + r1 < 4) r2 = 0;
      r0 = 1;
    }
    if(r1 == 2) {r2 -= 2; if(r2 < 0) r2 = 0; r1 = 1;}
    return SCORE_TABLE[r2][r1][r0];
  }

  /**
   * A decided forcing search scores 16384 when the first move already wins. Otherwise it scores
   * 1400 minus 50 per stone (at most 12), signed by the winner: a win after 3 stones gives 1250.
   * An undecided search falls back to evaluateBoard for the side left to move, negated if that is
   * the opponent.
   */
  private int searchScore(int player) {
    GameBoard copy = (GameBoard) clone();
    SearchState state = new SearchState();

    state.player = 0;
    state.depth = 0;

    int r = copy.search(player, state);
    if(r != 0) {
      if(state.depth == 0) return 16384;
      if(state.depth > 12) state.depth = 12;
      int d = 1400;
      while(state.depth != 0) {
        d -= 50;
        state.depth--;
      }
      return d * r;
    } else {
      r = copy.evaluateBoard(state.player);
      if(state.player != player) r = - r;
      return r;
    }
  }

  /**
   * Lines scoring at least 10 count as threats. Two or more multiply the total by 1.5, and three
   * or more with a total under 80 double it. Example: two lines of 42 give 84, then 126.
   */
  private int scoreCell(int cell, int player) {
    int score = 0, count = 0;

    int s = scorePattern(cell, BOARD_SIZE + 1, player);
    score += s;
    if(s >= 10) count++;

    s = scorePattern(cell, BOARD_SIZE - 1, player);
    score += s;
    if(s >= 10) count++;

    s = scorePattern(cell, BOARD_SIZE, player);
    score += s;
    if(s >= 10) count++;

    s = scorePattern(cell, 1, player);
    score += s;
    if(s >= 10) count++;

    if(count > 1) score = score * 3 / 2;
    if(count > 2 && score < 80) score *= 2;
    if(score >= 16384) score = 16384;
    return score;
  }

  private int sumPatterns(int cell, int player) {
    int score = 0;
    score += scorePattern(cell, BOARD_SIZE + 1, player);
    score += scorePattern(cell, BOARD_SIZE, player);
    score += scorePattern(cell, BOARD_SIZE - 1, player);
    score += scorePattern(cell, 1, player);
    if(score >= 16384) score = 16384;
    return score;
  }

  /**
   * Combined score is own + (opponent*2)/4, so blocking counts half. Ties keep the lowest index,
   * and with no candidates the result is cell 0 with score -1.
   */
  private Move bestCandidate(int player) {
    int own = 0, opponent = 0;
    if(player == PLAYER_ONE) {own = BOARD_SIZE * BOARD_SIZE; opponent = BOARD_SIZE * BOARD_SIZE * 2;}
    else {own = BOARD_SIZE * BOARD_SIZE * 2; opponent = BOARD_SIZE * BOARD_SIZE;}

    Move move = new Move();
    move.score = -1;

    for(int i = 0; i < BOARD_SIZE * BOARD_SIZE; i++) {
      if(board[i] == CANDIDATE) {
        int score = board[own + i] + (board[opponent + i] * 2) / 4;
        if(score > 16384) score = 16384;

        if(score > move.score) {
          move.score = score;
          move.cell = i;
        }
      }
    }
    return move;
  }

  private void collectCandidates(int player, MoveList list) {
    list.reset();
    int own = 0, opponent = 0;
    if(player == PLAYER_ONE) {own = BOARD_SIZE * BOARD_SIZE; opponent = BOARD_SIZE * BOARD_SIZE * 2;}
    else {own = BOARD_SIZE * BOARD_SIZE * 2; opponent = BOARD_SIZE * BOARD_SIZE;}
    
    Move m = new Move();
    for(int i = 0; i < BOARD_SIZE * BOARD_SIZE; i++) { 
      if(board[i] == CANDIDATE) {
		m.cell = i;
        int score = board[own + i] + (board[opponent + i] * 2) / 4;
        if(score > 16384) score = 16384;
        m.score = score;
        list.add(m);
      }
    }
  }

  // Plays the best candidate for each side in turn while the moves stay forcing;
  // returns 1 or -1 when this ends in a win for player or the opponent, else 0
  private int search(int player, SearchState state) {
    Move move = new Move();
    state.player = player;
    state.depth = 0;
    move.copyFrom(bestCandidate(state.player));

    while(move.score >= 90) {
      if(state.depth == 0 && move.score == 16384) return 1;
      // Stops once half the opponent's line total plus the player's own total is 62 or less.
      if(sumPatterns(move.cell, opponent(state.player)) / 2 + sumPatterns(move.cell, state.player) <= 62) break;
      state.depth++;
      if(isWinningMove(move.cell, state.player)) {
        if(state.player == player) return 1;
        return -1;
      }
      placeStone(move.cell, state.player);
      state.player = opponent(state.player);
      move.copyFrom(bestCandidate(state.player));
    }
    return 0;
  }

  /**
   * Only candidate cells are scanned, in index order: first one making five for player, then one
   * blocking the opponent's five.
   */
  private boolean findThreat(int player, Move move) {
    for(int i = 0; i < BOARD_SIZE * BOARD_SIZE; i++)
      if(board[i] == CANDIDATE && isWinningMove(i, player)) {
        move.cell = i;
        return true;
      } 

    int opponent = opponent(player);
    for(int i = 0; i < BOARD_SIZE * BOARD_SIZE; i++)
      if(board[i] == CANDIDATE && isWinningMove(i, opponent)) {
        move.cell = i;
        return true;
      } 

    return false;
  }

  /**
   * The first ranked move is searched with the full window. Later moves get a zero-width window at
   * alpha and are re-searched with the full window only when they beat alpha. Each child runs on a
   * fresh clone, and scores are negated between sides.
   */
  private void negamax(int player, Move result, int depth, int alpha, int beta) {
    result.copyFrom(bestCandidate(player));
    if(isWinningMove(result.cell, player))
      return;

    if(depth == 0) {
      result.score = searchScore(player);
      return ;
    }

    MoveList    moves = new MoveList();
    Move m = new Move();

    collectCandidates(player, moves);

    int opponent = opponent(player);
    GameBoard copy = (GameBoard) clone();

    int cell = moves.moves[0].cell;
    copy.placeStone(cell, player);

    copy.negamax(opponent, m, depth - 1, -beta, -alpha);

    int score = -m.score;
    result.score = score;
    result.cell = cell;

    if(score > beta || score >= 16384) return ;
    if(score > alpha)alpha = score;

    for(int i = 1; i < MOVE_LIMIT; i++) {

      copy = (GameBoard) clone();

      cell = moves.moves[i].cell;

      copy.placeStone(cell, player);
      copy.negamax(opponent, m, depth - 1, -alpha, -alpha);

      score = -m.score;

      if(score > result.score) {
        result.score = score;
		result.cell = cell;
      }

      if(score > alpha) {
        if(score > beta || score >= 16384) return ;
        copy.negamax(opponent, m, depth - 1, -beta, -alpha);
        score = -m.score;
        if(score > alpha) alpha = score;
        if(score > result.score) {
          result.score = score;
		  result.cell = cell;
        }

        if(score > beta || score >= 16384) return ;
      }

    }
  }

  private int[] lastScores = {0, 0, 0};
  /**
   * A result above the ±50 window restarts the window at the result with twice the width. A result
   * below restarts it ending there, and a result inside ends the loop. Example: last score 0,
   * window -50..50, result 130 gives 130..330.
   */
  public Move findMove(int player, int depth) {

		Move result = new Move();

    if(findThreat(player, result)) {
      result.score = 9999;
      return result;
    }

    int alpha = lastScores[player] - 50;
    int beta = lastScores[player] + 50;

    int r = 0;

    while(alpha != beta && r < 16384) {
      int delta = beta - alpha;
      this.negamax(player, result, depth, alpha, beta);
      r = result.score;

      if(r > beta) {
        alpha = r;
        // Result above the window: move it up and widen it
        beta = alpha + 2 * delta;
      } else if(r < alpha) {
        beta = r;
        alpha = beta - 2 * delta;
      } else alpha = beta = r;
    }
    lastScores[player] = r;
    return result;
  }

  public static int opponent(int player) {
    return player == PLAYER_ONE ? PLAYER_TWO : PLAYER_ONE;
  }


  /**
   * Skips the wall row and column. For example, (0,0) gives 22, and row and column turn 22 back
   * into 0 and 0.
   */
  public static int index(int row, int col) {
    return (row + 1) * (BOARD_SIZE) + (col + 1);
  }

  public static int row(int index) {
    return index / (BOARD_SIZE ) - 1;
  }

  public static int column(int index) {
    return index % (BOARD_SIZE ) - 1;
  }

}
