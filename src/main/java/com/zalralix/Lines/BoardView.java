/*
 * Draws the game grid, shows each board token as a child TokenView positioned by cell, and turns
 * touches into moves on a Board model it listens to. The Board reports resets, added and removed
 * tokens, and moves; a move plays a step-by-step animation whose end runs nextRound, which
 * advances the model, refreshes the tray and score views found in the root layout, and reports
 * game over to the Listener. Each token view's id is its cell index, so findViewById(position)
 * locates the token in a cell. The board is saved as a serialized object, either to the instance
 * Bundle or to a private file.
 */
package com.zalralix.Lines;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Control used to visualize and animate the state of the game's board
 */
class BoardView extends ViewGroup implements Board.Listener {

  private static final String TAG = BoardView.class.getSimpleName();

  /**
   * Private app file that saveState writes and restoreState reads, holding the whole serialized
   * Board.
   */
  private static final String GAME_STATE_FILENAME = "game.save";
  private static final String BUNDLE_BOARD_KEY = "com.zalralix.Lines.board";
  
  /**
   * Left and right channel volume passed to every SoundPool.play call.
   */
  private static final float SOUND_VOLUME = .5f;
  
  private Board _board;
  private Paint _paint;
  /**
   * Token view currently animating along a path; while non-null, touches are swallowed, and it is
   * cleared only in the runnable that nextRound posts.
   */
  private TokenView _movingTokenView;

  private ImageView _trayTokenView0;
  private ImageView _trayTokenView1;
  private ImageView _trayTokenView2;
  private TextView _scoreView;
  /**
   * Cell size in pixels, recomputed by calculateTokenDimensions on every layout pass and used for
   * drawing, hit testing and token placement.
   */
  private float _tokenWidth;
  private float _tokenHeight;
  private SoundPool _soundPool;
  private int _noPathSound;
  private int _newHighScoreSound;
  
  private boolean _soundsEnabled = true;
  private boolean _clicksEnabled = true;
  private String _theme = TokenView.TokenTheme.DEFAULT.toString();

  private final Context _context;

  /**
   * No-op default, so game over can be reported before setListener is called without a null check.
   */
  private Listener _listener = new Listener() {
    @Override
    public void onGameOver(int score, boolean isHighScore) {
    }
  };

  public BoardView(Context context) {
    super(context);

    _context = context;
    initBoardView();
  }

  public BoardView(Context context, AttributeSet attrs) {
    super(context, attrs);

    _context = context;
    initBoardView();
  }

  public BoardView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    _context = context;
    initBoardView();
  }

  /**
   * SoundPool created with a maximum of one stream, so a new sound can cut off one still playing;
   * the load calls return ids that play() needs later.
   */
  private void initBoardView() {
    _board = new Board(this);
    _soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    _noPathSound = _soundPool.load(_context, R.raw.no_path, 0);
    _newHighScoreSound = _soundPool.load(_context, R.raw.game_over, 0);
  }

  public void setListener(Listener l) {
    _listener = l;
  }

  public void saveInstanceState(Bundle out) {
    out.putSerializable(BUNDLE_BOARD_KEY, _board);
  }

  /**
   * With no saved board in the Bundle, the existing board is reset instead, starting a new game.
   */
  public void restoreInstanceState(Bundle in) {
    if (in != null && in.containsKey(BUNDLE_BOARD_KEY)) {
      _board = (Board) in.getSerializable(BUNDLE_BOARD_KEY);
      _board.setListener(this);
      syncWithModel();
    } else {
      _board.reset();
    }
  }

  /**
   * Errors are logged and ignored, so a failed save leaves any earlier file as it was.
   */
  public void saveState() {
    try {
      ObjectOutputStream out = new ObjectOutputStream(_context.openFileOutput(GAME_STATE_FILENAME,
          Context.MODE_PRIVATE));
      out.writeObject(_board);
      out.close();
    } catch (Exception x) {
      Log.e(TAG, "could not save state", x);
    }
  }

  /**
   * On any failure, such as a missing file on first run or a class that no longer deserializes, a
   * fresh Board is created and reset.
   */
  public void restoreState() {
    try (FileInputStream file = _context.openFileInput(GAME_STATE_FILENAME);
        ObjectInputStream in = new ObjectInputStream(file)) {
      _board = (Board) in.readObject();
      _board.setListener(this);
      syncWithModel();
    } catch (Exception x) {
      Log.i(TAG, "could not restore state", x);
      _board = new Board(this);
      _board.reset();
    }
  }

  public boolean isGameDirty() {
    return _board.isBoardDirty();
  }

  public int getLineSize() {
    return _board.getLineSize();
  }

  public void setLineSize(int value) {
    _board.setLineSize(value);
  }

  public boolean isSoundsEnabled() {
    return _soundsEnabled;
  }

  public void setSoundsEnabled(boolean value) {
    _soundsEnabled = value;
  }

  public boolean isClicksEnabled() {
    return _clicksEnabled;
  }

  public void setClicksEnabled(boolean value) {
    _clicksEnabled = value;
  }

  public String getTheme() {
    return _theme;
  }

  /**
   * Views are rebuilt only on a real change, so token views are recreated after TokenView switches
   * theme, while repeated calls with the same value (onResume applies it every time) cost nothing.
   */
  public void setTheme(String value) {
    if (!value.equals(_theme)) {
      _theme = value;
      TokenView.setTheme(_theme);
      syncWithModel();
    }
  }

  public void reset() {
    _board.reset();
    updateTray();
  }

  public void undo() {
    playSoundEffect(SoundEffectConstants.CLICK);
    _board.undo();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // The paint is created once, on the first draw, with a fixed opaque color.
    if (_paint == null) {
      _paint = new Paint();
      _paint.setColor(Color.argb(255, 13, 58, 75));
    }

    float startX = getPaddingLeft();
    float startY = getPaddingTop();

    float stopX = getWidth() - getPaddingRight();
    float stopY = getHeight() - getPaddingBottom();

    // Only interior lines are drawn: COLUMNS - 1 vertical ones between cells, starting one cell in
    // from the left padding.
    for (int i = 1; i < Board.COLUMNS; i++) {
      float x = i * _tokenWidth + startX + 1; // Add 1 to make the lines paint a little off center
      canvas.drawLine(x, startY, x, stopY, _paint);
    }

    for (int j = 1; j < Board.ROWS; j++) {
      float y = j * _tokenHeight + startY + 1; // Add 1 to make the lines paint a little off center
      canvas.drawLine(startX, y, stopX, y, _paint);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    // The tray and score views live elsewhere in the activity layout, so they are looked up from
    // the root view; updateTray skips any that are missing.
    _trayTokenView0 = getRootView().findViewById(R.id.trayToken1);
    _trayTokenView1 = getRootView().findViewById(R.id.trayToken2);
    _trayTokenView2 = getRootView().findViewById(R.id.trayToken3);
    _scoreView = getRootView().findViewById(R.id.score);

    updateTray();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The view leaves its window when the activity is destroyed, and each new view makes its own.
    _soundPool.release();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    measureChildren(widthMeasureSpec, heightMeasureSpec);

    // Both sides take the larger resolved size, making the board square; for example, specs
    // resolving to 480 wide and 800 high give 800 by 800.
    int w = resolveSize(0, widthMeasureSpec);
    int h = resolveSize(0, heightMeasureSpec);
    int size = Math.max(w, h);

    setMeasuredDimension(size, size);
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Cell sizes must be refreshed before positioning children, because tokenLeft and tokenTop
    // read them.
    calculateTokenDimensions(l, t, r, b);

    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      TokenView tokenView = (TokenView) getChildAt(i);
      if (tokenView.getVisibility() == TokenView.GONE) {
        continue;
      }

      LayoutParams lp = (LayoutParams) tokenView.getLayoutParams();
      // Grid position plus the LayoutParams offset, which is 0 for default params.
      int tokenLeft = lp.x + tokenLeft(tokenView.getId());
      int tokenTop = lp.y + tokenTop(tokenView.getId());
      // The extra 0.5 before rounding, also used in tokenLeft, keeps neighbouring cells abutting;
      // for example, with a 53.3 pixel cell in column 2 and no padding, left is round(107.1) = 107
      // and right is round(160.8) = 161.
      int tokenRight = (int) Math.round(tokenLeft + _tokenWidth + 0.5);
      int tokenBottom = (int) Math.round(tokenTop + _tokenHeight + 0.5);
      tokenView.layout(tokenLeft, tokenTop, tokenRight, tokenBottom);
    }
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new LayoutParams(_context, attrs);
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    return p instanceof LayoutParams;
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    return new LayoutParams(p);
  }

  // Implementation of Board.Listener

  @Override
  public void onBoardReset(Board board) {
    syncWithModel();
  }

  @Override
  public void onBoardTokenMoved(Board board, final int tokenFrom, final int tokenTo,
      Integer[] path) {
    // The view is fetched by its old cell id and raised so it draws over other tokens while it
    // moves.
    _movingTokenView = findViewById(tokenFrom);
    _movingTokenView.bringToFront();

    AnimationSet animation = new AnimationSet(true);
    animation.setInterpolator(new LinearInterpolator());

    // One 30 ms translate per step between consecutive cells, each started 30 ms after the
    // previous one; a path of 4 cells gives 3 steps at offsets 0, 30 and 60 ms, 90 ms in all.
    for (int i = 0; i < path.length - 1; ++i) {
      int from = path[i];
      int to = path[i + 1];
      int fromLeft = tokenLeft(from);
      int fromTop = tokenTop(from);
      int toLeft = tokenLeft(to);
      int toTop = tokenTop(to);

      TranslateAnimation translate = new TranslateAnimation(0, toLeft - fromLeft, 0, toTop
          - fromTop);
      translate.setDuration(30);
      translate.setStartOffset(i * 30);
      animation.addAnimation(translate);
    }

    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // On finishing, the view is laid out directly at its new cell; it was re-identified as
        // tokenTo below, before the animation started.
        if (_movingTokenView != null) {
          final int position = _movingTokenView.getId();
          int left = tokenLeft(position);
          int top = tokenTop(position);
          int right = (int) Math.round(left + _tokenWidth + 0.5);
          int bottom = (int) Math.round(top + _tokenHeight + 0.5);
          _movingTokenView.layout(left, top, right, bottom);

          post(new Runnable() {
            public void run() {
              nextRound();
            }
          });
        }
      }
    });

    // Setting the destination id before starting means the view is already found at its new cell,
    // and onAnimationEnd reads this id to place it.
    _movingTokenView.setId(tokenTo);
    _movingTokenView.startAnimation(animation);
  }

  @Override
  public void onBoardTokenAdded(Board board, int position) {
    Token token = _board.getToken(position);
    if (token != null) {
      TokenView tokenView = new TokenView(token, position, _context);
      tokenView.setId(position);
      // Added without requesting layout, so the view is positioned only by a later layout pass,
      // such as the requestLayout in nextRound.
      addViewInLayout(tokenView, -1, generateDefaultLayoutParams(), true);
    }
  }

  @Override
  public void onBoardTokenRemoved(Board board, int position) {
    View tokenView = findViewById(position);
    if (tokenView != null) {
      removeViewInLayout(tokenView);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent evt) {
    // Every touch is consumed and ignored while a move animation is in progress.
    if (_movingTokenView != null) {
      return true;
    }

    if (evt.getAction() == MotionEvent.ACTION_DOWN) {
      // Only a press picks a cell: the coordinates are divided by the cell size, then clamped so a
      // touch beyond the last row or column maps onto the edge cell.
      int tileX = (int) (evt.getX() / _tokenWidth);
      int tileY = (int) (evt.getY() / _tokenHeight);

      if (tileX < 0) {
        tileX = 0;
      } else if (tileX > Board.COLUMNS - 1) {
        tileX = Board.COLUMNS - 1;
      }

      if (tileY < 0) {
        tileY = 0;
      } else if (tileY > Board.ROWS - 1) {
        tileY = Board.ROWS - 1;
      }

      // Click sounds follow the click preference, while the no-path sound follows the sound
      // preference and uses the loaded SoundPool sample.
      Board.PlayAtResult res = _board.playAt(tileX, tileY);
      switch (res) {
        case TOKEN_SELECTED:
        case TOKEN_MOVED:
          if (_clicksEnabled) {
            playSoundEffect(SoundEffectConstants.CLICK);
          }
          break;

        case NO_PATH:
          if (_soundsEnabled) {
            _soundPool.play(_noPathSound, SOUND_VOLUME, SOUND_VOLUME, 0, 0, 1.0f);
          }
          break;

        default:
          // ignore the rest
        }
    }

    return super.onTouchEvent(evt);
  }

  private void nextRound() {
    // Runs on a later pass of the message queue; clearing _movingTokenView here is what re-enables
    // touches.
    post(new Runnable() {
      @Override
      public void run() {
        _movingTokenView = null;

        Board.NextRoundResult result = _board.nextRound();

        updateTray();
        // Requests layout and redraw so views added or removed while the model advanced are
        // positioned and shown.
        requestLayout();
        invalidate();

        switch (result) {
          case GAME_OVER:
            // On game over the score is recorded with the line size, scores are persisted, the
            // high-score sound plays when enabled, and the listener is told.
            Scores scores = Scores.getInstance(_context);
            int score = _board.getScore();
            boolean isHighScore = scores.addScore(score, _board.getLineSize());
            scores.saveState(_context);
            
            if (isHighScore && _soundsEnabled) {
              _soundPool.play(_newHighScoreSound, SOUND_VOLUME, SOUND_VOLUME, 0, 0, 1.0f);
            }
            _listener.onGameOver(score, isHighScore);
            break;

          default:
            // ignore the rest
        }
      }
    });
  }

  /**
   * Discards every child and recreates one TokenView per occupied cell, with its id set to the
   * cell index.
   */
  private void syncWithModel() {
    this.removeAllViews();
    for (int i = 0; i < _board.size(); ++i) {
      Token token = _board.getToken(i);
      if (token != null) {
        TokenView tokenView = new TokenView(token, i, _context);
        tokenView.setId(i);
        addView(tokenView);
      }
    }

    updateTray();
  }

  /**
   * Shows the three tray tokens as drawables for their types and writes the current score,
   * skipping any view that onAttachedToWindow did not find.
   */
  private void updateTray() {
    Resources res = _context.getResources();
    if (_trayTokenView0 != null) {
      Token token = _board.getTrayToken(0);
      _trayTokenView0.setImageDrawable(res.getDrawable(TokenView.drawableIdForType(token.getType())));
    }
    if (_trayTokenView1 != null) {
      Token token = _board.getTrayToken(1);
      _trayTokenView1.setImageDrawable(res.getDrawable(TokenView.drawableIdForType(token.getType())));
    }
    if (_trayTokenView2 != null) {
      Token token = _board.getTrayToken(2);
      _trayTokenView2.setImageDrawable(res.getDrawable(TokenView.drawableIdForType(token.getType())));
    }
    if (_scoreView != null) {
      _scoreView.setText(Integer.toString(_board.getScore()));
    }
  }

  /**
   * Cell size is the content area divided evenly; for example, a 480 pixel wide view with no
   * padding gets 480 / COLUMNS pixels per column, kept as a float.
   */
  private void calculateTokenDimensions(int l, int t, int r, int b) {
    int w = r - l - getPaddingLeft() - getPaddingRight();
    _tokenWidth = (float) w / Board.COLUMNS;

    int h = b - t - getPaddingTop() - getPaddingBottom();
    _tokenHeight = (float) h / Board.ROWS;
  }

  /**
   * Cells are numbered row by row: position % COLUMNS is the column and, in tokenTop, position /
   * COLUMNS is the row.
   */
  private int tokenLeft(int position) {
    int left = position % Board.COLUMNS;
    return (int) Math.round(_tokenWidth * left + getPaddingLeft() + 0.5);
  }

  private int tokenTop(int position) {
    int top = position / Board.COLUMNS;
    return (int) Math.round(_tokenHeight * top + getPaddingTop() + 0.5);
  }

  interface Listener {
    void onGameOver(int score, boolean isHighScore);
  }

  /**
   * Per-child pixel offsets x and y, added to the cell position in onLayout; the copy and
   * attribute constructors leave them at 0.
   */
  class LayoutParams extends ViewGroup.LayoutParams {
    public int x;
    public int y;

    public LayoutParams(int x, int y, int width, int height) {
      super(width, height);
      this.x = x;
      this.y = y;
    }

    public LayoutParams(Context c, AttributeSet attrs) {
      super(c, attrs);
    }

    public LayoutParams(ViewGroup.LayoutParams source) {
      super(source);
    }
  }
}
