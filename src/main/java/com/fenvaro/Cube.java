package com.fenvaro;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A panorama as the six faces of a cube around the eye, each face cut into tiles that its
 * provider loads: first the tiles of the initial level, then those of the sharper levels. The
 * cube can be shown once every tile of the initial level has answered; each sharper tile that
 * arrives then updates it. Tiles become GL textures when drawn.
 *
 * load() starts loading, draw(gl) draws, onSurfaceCreated(gl, config) follows a new GL surface and release()
 * releases.
 */
public class Cube {

  /** The faces, each with its centre and the directions of its columns and rows. */
  public enum Face {
    LEFT(new float[] {-1, 0, 0}, new float[] {0, 0, 1}),
    UP(new float[] {0, 1, 0}, new float[] {1, 0, 0}),
    RIGHT(new float[] {1, 0, 0}, new float[] {0, 0, -1}),
    DOWN(new float[] {0, -1, 0}, new float[] {1, 0, 0}),
    FRONT(new float[] {0, 0, -1}, new float[] {1, 0, 0}),
    BACK(new float[] {0, 0, 1}, new float[] {-1, 0, 0});

    final float[] center;
    final float[] right;

    Face(float[] center, float[] right) {
      this.center = center;
      this.right = right;
    }

    /** Rows go down the face: toward the front on the top face, toward the back on the bottom one. */
    float[] down() {
      switch (this) {
        case UP:
          return new float[] {0, 0, -1};
        case DOWN:
          return new float[] {0, 0, 1};
        default:
          return new float[] {0, -1, 0};
      }
    }
  }

  /** One tile: where it is, its bitmap once loaded, and its texture once drawn. */
  public static class Square implements PanoramicProviderAbstract.PanoramicProviderListener {
    public final SquarePosition position;
    public Bitmap bitmap;
    public int textureId = -1;
    boolean answered;
    private final Cube cube;

    Square(Cube cube, SquarePosition position) {
      this.cube = cube;
      this.position = position;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
      cube.onSquareAnswered(this, bitmap);
    }

    @Override
    public void onBitmapFailed() {
      cube.onSquareAnswered(this, null);
    }
  }

  private final PanoramicProviderAbstract provider;
  private final CubeListener listener;
  private final Handler handler = new Handler(Looper.getMainLooper());
  /** The tiles of each level asked for so far, the initial level first. */
  public final List<List<Square>> levels = new ArrayList<>();
  private boolean displayable;
  private boolean released;

  public Cube(PanoramicProviderAbstract provider, CubeListener listener) {
    this.provider = provider;
    this.listener = listener;
  }

  /** Starts loading the tiles of the initial level. */
  public void load() {
    loadLevel(provider.getInitialLevel());
  }

  private void loadLevel(int level) {
    List<Square> squares = new ArrayList<>();
    for (Face face : Face.values()) {
      for (int y = 0; y < provider.getChildCountHeight(level); y++) {
        for (int x = 0; x < provider.getChildCountWidth(level); x++) {
          squares.add(new Square(this, new SquarePosition(face, x, y, level)));
        }
      }
    }
    synchronized (levels) {
      levels.add(squares);
    }
    for (Square square : squares) {
      provider.getBitmap(square.position, square);
    }
  }

  /** Answers may come on any thread; they are handled on the main one. */
  private void onSquareAnswered(final Square square, final Bitmap bitmap) {
    handler.post(() -> {
      if (released || square.answered) {
        return;
      }
      square.answered = true;
      square.bitmap = bitmap;
      List<Square> level = levelOf(square);
      if (!displayable) {
        if (allAnswered(level)) {
          displayable = true;
          boolean fullySet = allLoaded(level);
          listener.onCubeDisplayable(fullySet);
          if (fullySet && provider.hasNextLevel(square.position.getLevel())) {
            loadLevel(square.position.getLevel() + 1);
          }
        }
      } else {
        if (bitmap != null) {
          listener.onCubeUpdated();
        }
        if (allAnswered(level) && provider.hasNextLevel(square.position.getLevel())) {
          loadLevel(square.position.getLevel() + 1);
        }
      }
    });
  }

  private List<Square> levelOf(Square square) {
    synchronized (levels) {
      return levels.get(levels.size() - 1).contains(square) ? levels.get(levels.size() - 1) : levels.get(0);
    }
  }

  private static boolean allAnswered(List<Square> squares) {
    for (Square square : squares) {
      if (!square.answered) {
        return false;
      }
    }
    return true;
  }

  private static boolean allLoaded(List<Square> squares) {
    for (Square square : squares) {
      if (square.bitmap == null) {
        return false;
      }
    }
    return true;
  }

  /** Draws every loaded tile, coarse levels first so that sharper tiles cover them. */
  public void draw(GL10 gl) {
    List<List<Square>> snapshot;
    synchronized (levels) {
      snapshot = new ArrayList<>(levels);
    }
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    for (List<Square> level : snapshot) {
      for (Square square : level) {
        if (square.bitmap != null) {
          draw(gl, square);
        }
      }
    }
    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
  }

  private void draw(GL10 gl, Square square) {
    if (square.textureId == -1) {
      int[] ids = new int[1];
      gl.glGenTextures(1, ids, 0);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
      GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, square.bitmap, 0);
      square.textureId = ids[0];
    }
    gl.glBindTexture(GL10.GL_TEXTURE_2D, square.textureId);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, corners(square.position));
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, ArrowMesh.buffer(new float[] {0, 0, 1, 0, 0, 1, 1, 1}));
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
  }

  /** The tile's corners on its face of the cube of side 2: top left, top right, bottom left, bottom right. */
  private FloatBuffer corners(SquarePosition position) {
    Face face = position.getFace();
    float[] down = face.down();
    int columns = provider.getChildCountWidth(position.getLevel());
    int rows = provider.getChildCountHeight(position.getLevel());
    float[] result = new float[12];
    for (int corner = 0; corner < 4; corner++) {
      float u = -1 + 2f * (position.getX() + corner % 2) / columns;
      float v = -1 + 2f * (position.getY() + corner / 2) / rows;
      for (int axis = 0; axis < 3; axis++) {
        result[corner * 3 + axis] = face.center[axis] + u * face.right[axis] + v * down[axis];
      }
    }
    return ArrowMesh.buffer(result);
  }

  /** The GL surface is new: textures are uploaded again when drawn. */
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    synchronized (levels) {
      for (List<Square> level : levels) {
        for (Square square : level) {
          square.textureId = -1;
        }
      }
    }
  }

  /** Stops the loading, and frees the tiles and their textures. */
  public void release() {
    released = true;
    synchronized (levels) {
      for (List<Square> level : levels) {
        for (Square square : level) {
          if (!square.answered) {
            provider.cancelBitmap(square);
          }
          if (square.textureId != -1) {
            PanoramicRenderer.addFreeTextureIds(new int[] {square.textureId});
          }
        }
      }
      levels.clear();
    }
    provider.release();
  }
}
