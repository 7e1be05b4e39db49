/*
 * A layout hosting the panorama surface. It resolves a panorama descriptor from a point or an id,
 * installs a tile provider for it and, once the cube is drawn, orients the view, places way arrows
 * and reports progress to PanoramicListener. The descriptor, loading, isFirstLoad and
 * departedDescriptor fields form a small state machine. displayOutdoor resets it, bindDescriptor
 * installs the surface callbacks, onCubeDisplayed clears loading, and an arrow tap parks the
 * current descriptor in departedDescriptor while the next one loads. Callers forward onPause and
 * onResume to the surface, and detaching releases the surface and the arrow bitmaps.
 */
package com.calvevel.panoramic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.common.model.LatLng;
import com.calvevel.panoramic.interfaces.OutdoorInputProvider;
import com.calvevel.panoramic.model.PanoramicContext;
import com.calvevel.panoramic.model.PanoramicDescriptor;
import com.calvevel.panoramic.model.PanoramicOrientation;
import com.calvevel.panoramic.model.ReachablePanoramic;
import com.calvevel.panoramic.request.GetDescriptorFromCoordinatesUrlRequest;
import com.calvevel.panoramic.request.GetPanoramicDescriptorRequest;
import com.calvevel.panoramic.request.GetPanoramicDirectionRequest;
import com.calvevel.panoramic.request.PanoramicDownloadManager;
import com.calvevel.panoramic.request.PanoramicRequestListener;
import com.calvevel.utils.BitmapDownloader;
import com.calvevel.utils.ConnectivityUtil;
import com.calvevel.utils.Logger;
import com.calvevel.utils.CalvevelToast;
import com.fenvaro.ArrowMesh;
import com.fenvaro.PanoramicSurfaceView;
import com.fenvaro.PanoramicSurfaceViewListener;
import com.fenvaro.TextureCrop;

import java.util.ArrayList;
import java.util.List;

public final class PanoramicView extends RelativeLayout {
    /**********
     * Listener
     **********/

    public interface PanoramicListener {
        /**
         * Called from displayOrientation each time a descriptor is shown, before the yaw
         * correction and the arrows.
         */
        void onPanoramicLoaded(@NonNull PanoramicDescriptor panoramicDescriptor);

        /**
         * Fired after onPanoramicLoaded. It is sent directly, or, on a first load with reachable
         * panoramas, when the direction request completes or fails.
         */
        void onPanoramicDisplayed();
    }

    /************
     * Attributes
     ************/

    public boolean isFirstLoad = true;
    public LatLng pointToLookAt;
    public String notConnectedMessage;
    public PanoramicSurfaceView surfaceView;
    public PanoramicDescriptor descriptor;
    public PanoramicListener listener;
    /**
     * True until the current provider's cube reports onCubeDisplayed. bindDescriptor shows the
     * orientation right away only when this is false; otherwise it waits for the cube callback.
     */
    public boolean loading = true;
    /**
     * The descriptor an arrow tap left from, kept until the next descriptor is bound.
     */
    private PanoramicDescriptor departedDescriptor;

    //Arrows
    public Bitmap arrowBitmap;
    /**
     * Both arrow textures and the crop are shared by every ArrowMesh; they are recycled on detach
     * and recreated by ensureArrowTextures.
     */
    public Bitmap selectedArrowBitmap;
    public TextureCrop arrowCrop;

    /*************
     * Constructor
     *************/

    public PanoramicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface(context);
    }

    public PanoramicView(Context context) {
        super(context);
        initSurface(context);
    }

    /************
     * Public APIs
     ************/

    public void displayOutdoor(OutdoorInputProvider input, String notConnectedMessage) {
        displayOutdoor(input.getPointToLookAt(), notConnectedMessage);
    }

    public void displayOutdoor(LatLng pointToLookAt, String notConnectedMessage) {
        displayOutdoor(null, pointToLookAt, notConnectedMessage);
    }

    /**
     * This method allows you to add a PanoramicView with its descriptor or the latlng
     */
    public void displayOutdoor(@Nullable String panoramicId, LatLng pointToLookAt, String notConnectedMessage) {
        // The point is required even when an id is given, because the first display turns toward
        // it through the direction request.
        if (pointToLookAt == null) {
            throw new IllegalArgumentException("pointToLookAt must be set");
        }
        this.pointToLookAt = pointToLookAt;
        this.notConnectedMessage = notConnectedMessage;
        // Each call turns toward its own point and waits for its own cube.
        isFirstLoad = true;
        loading = true;
        departedDescriptor = null;
        ensureArrowTextures();

        // An id skips the coordinate lookup; both paths bind the descriptor and then install its
        // tile provider.
        if (panoramicId != null) {
            requestDescriptorByKey(panoramicId);
        } else {
            requestDescriptorAt(this.pointToLookAt);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        Logger.d("onDetachedFromWindow ");
        super.onDetachedFromWindow();
        // The bitmaps and the view state are nulled after this, and a later displayOutdoor
        // recreates the arrow textures because ensureArrowTextures checks for null.
        surfaceView.release();
        if (arrowBitmap != null) {
            arrowBitmap.recycle();
            arrowBitmap = null;
        }
        if (selectedArrowBitmap != null) {
            selectedArrowBitmap.recycle();
            selectedArrowBitmap = null;
        }
        arrowCrop = null;
        descriptor = null;
        departedDescriptor = null;
        pointToLookAt = null;
    }

    public void setListener(PanoramicListener listener) {
        this.listener = listener;
    }

    public void onPause() {
        surfaceView.onPause();
    }

    public void onResume() {
        surfaceView.onResume();
    }

    /****************
     * Implementation
     ****************/

    private void ensureArrowTextures() {
        // All three are rebuilt together if any one is missing, so the crop always matches the
        // current arrow bitmap's size.
        if (arrowBitmap == null || selectedArrowBitmap == null || arrowCrop == null) {
            arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.panoramic_arrow);
            selectedArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.panoramic_arrow_selected);
            arrowCrop = createArrowCrop(arrowBitmap.getWidth(), arrowBitmap.getHeight());
        }
    }

    private void initSurface(Context context) {
        // Initialized before any provider is installed, because providers download their tiles
        // through BitmapDownloader.
        BitmapDownloader.initialize(context);
        surfaceView = new PanoramicSurfaceView(context);
        // Index 0 puts the surface beneath any other children of this layout.
        addView(surfaceView, 0);
    }

    private String requestDescriptorAt(final LatLng pointToLookAt) {
        return PanoramicDownloadManager.getPanoramicDescriptorFromCoordinates(new GetDescriptorFromCoordinatesUrlRequest.Params(pointToLookAt), new PanoramicRequestListener<PanoramicDescriptor>() {
            @Override
            public void onRequestSuccess(PanoramicDescriptor panoramicDescriptor) {
                // Binding first means the surface listener for this descriptor is set before its
                // provider is installed.
                bindDescriptor(panoramicDescriptor);
                setOutdoorProvider(getDescriptor().getId());
            }

            @Override
            public void onRequestError(Throwable exception) {
                // Errors are only logged: loading stays true and the listener is not called.
                Logger.e(exception);
            }
        });
    }

    private String requestDescriptorByKey(@NonNull String panoramicId) {
        return PanoramicDownloadManager.getPanoramicDescriptor(new GetPanoramicDescriptorRequest.Params(panoramicId), new PanoramicRequestListener<PanoramicDescriptor>() {
            @Override
            public void onRequestSuccess(PanoramicDescriptor panoramicDescriptor) {
                bindDescriptor(panoramicDescriptor);
                setOutdoorProvider(getDescriptor().getId());
            }

            @Override
            public void onRequestError(Throwable exception) {
                Logger.e(exception);
            }
        });
    }

    /**
     * Used after an arrow tap, where the provider was already installed, so this only binds.
     * On error the panorama the tap started from is restored.
     */
    private String requestDescriptorById(String panoramicId) {
        return PanoramicDownloadManager.getPanoramicDescriptor(new GetPanoramicDescriptorRequest.Params(panoramicId), new PanoramicRequestListener<PanoramicDescriptor>() {
            @Override
            public void onRequestSuccess(PanoramicDescriptor panoramicDescriptor) {
                if (getSurfaceView() == null) {
                    return;
                }
                // bindDescriptor finds descriptor null and takes the departed panorama's
                // orientation as the previous one, so the yaw correction carries the heading
                // across the move.
                bindDescriptor(panoramicDescriptor);
            }

            @Override
            public void onRequestError(Throwable exception) {
                PanoramicDescriptor departed = departedDescriptor;
                if (getSurfaceView() == null || departed == null) {
                    return;
                }
                // Returns to the panorama the tap started from, which also re-enables taps.
                setOutdoorProvider(departed.getId());
                // Setting loading first makes bindDescriptor wait for the restored cube's
                // onCubeDisplayed instead of displaying at once. The previous and new orientation
                // are the same descriptor's, so the correction leaves the surface yaw unchanged:
                // yaw 30 minus 30 adds 0.
                loading = true;
                bindDescriptor(departed);
            }
        });
    }

    private String requestDirectionYaw(String sourceId, LatLng destination) {
        return PanoramicDownloadManager.getPanoramicDirection(new GetPanoramicDirectionRequest.Params(sourceId, destination), new PanoramicRequestListener<PanoramicDirection>() {
            @Override
            public void onRequestSuccess(PanoramicDirection panoramicDirection) {
                if (getSurfaceView() == null || getDescriptor() == null) {
                    return;
                }
                // The direction's yaw is made relative to this panorama's own heading: a direction
                // of 120 on a panorama with yaw 30 sets the surface to 90.
                double sub = panoramicDirection.yaw - getDescriptor().getOrientation().getYaw();
                getSurfaceView().setYaw((float) sub);
                if (getListener() != null) {
                    getListener().onPanoramicDisplayed();
                }
            }

            @Override
            public void onRequestError(Throwable exception) {
                // A failure still reports the panorama as displayed, just without turning toward
                // the point.
                if (getListener() != null) {
                    getListener().onPanoramicDisplayed();
                }
            }
        });
    }

    private void bindDescriptor(PanoramicDescriptor panoramicDescriptor) {
        // After an arrow tap cleared the descriptor, the departed panorama's orientation is used.
        // previousOrientation is null when neither exists, and no yaw correction is applied then.
        PanoramicOrientation previousOrientation = null;
        if (descriptor != null) {
            previousOrientation = descriptor.getOrientation();
        } else if (departedDescriptor != null) {
            previousOrientation = departedDescriptor.getOrientation();
        }
        // Cleared here so that each bind consumes it once; the error path of requestDescriptorById
        // reads it before calling bindDescriptor.
        departedDescriptor = null;

        this.descriptor = panoramicDescriptor;

        // The callback runs later, so it uses the orientation as it was at bind time.
        final PanoramicOrientation finalPreviousOrientation = previousOrientation;
        surfaceView.setListener(new PanoramicSurfaceViewListener() {
            @Override
            public void onWayArrowClicked(String reachablePanoramicId) {
                Logger.d("mDescriptor null ? " + (descriptor == null));
                Logger.d("mIsLoading=" + loading);
                // descriptor is null from a tap until the next bind, so further taps are ignored
                // while a move is in flight.
                if (descriptor == null) {
                    return;
                }

                Context context = getContext().getApplicationContext();
                if (!ConnectivityUtil.INSTANCE.isConnected(context)) {
                    CalvevelToast.makeText(context, notConnectedMessage, Toast.LENGTH_LONG).show();
                    return;
                }

                // An id that is not among the current descriptor's reachable panoramas does
                // nothing.
                ReachablePanoramic reachablePanoramic = findReachablePanorama(descriptor, reachablePanoramicId);
                if (reachablePanoramic != null) {
                    // The current descriptor is saved before it is cleared, so bindDescriptor and
                    // the error path can still use its orientation and id. The new provider is
                    // installed at once, so tiles start loading while the descriptor is fetched.
                    departedDescriptor = descriptor;
                    descriptor = null;
                    loading = true;
                    setOutdoorProvider(reachablePanoramic.getId());
                    requestDescriptorById(reachablePanoramic.getId());
                }
            }

            @Override
            public void onCubeDisplayed(boolean error) {
                // A failed cube still shows the orientation and clears loading, so taps and later
                // binds are not held up.
                if (error) {
                    CalvevelToast.makeText(getSurfaceView().getContext(), R.string.error_loading_panoramic_cube, Toast.LENGTH_SHORT).show();
                }
                if (getDescriptor() != null) {
                    displayOrientation(finalPreviousOrientation);
                }
                loading = false;
            }
        });

        // The cube for the current provider has already been displayed and no further
        // onCubeDisplayed is awaited, so the orientation is shown now.
        if (!loading) {
            displayOrientation(previousOrientation);
        }
    }

    private void displayOrientation(PanoramicOrientation previousOrientation) {
        if (listener != null) {
            listener.onPanoramicLoaded(descriptor);
        }

        PanoramicOrientation orientation = descriptor.getOrientation();
        correctYaw(previousOrientation, orientation);

        PanoramicContext context = descriptor.getContext();
        // Without a context there are no arrows and no direction request, so onPanoramicDisplayed
        // fires at once and isFirstLoad stays true.
        if (context != null) {
            List<ReachablePanoramic> reachablePanoramics = context.getReachablePanos();
            addArrows(reachablePanoramics, (float) orientation.getYaw());
            if (isFirstLoad) {
                // Only the first display after displayOutdoor turns toward pointToLookAt;
                // onPanoramicDisplayed then comes from the direction request's callback instead of
                // below.
                requestDirectionYaw(descriptor.getId(), pointToLookAt);
                isFirstLoad = false;
                return;
            }
        }
        if (listener != null) {
            listener.onPanoramicDisplayed();
        }
    }

    private void correctYaw(PanoramicOrientation previousOrientation, PanoramicOrientation orientation) {
        // correct yaw
        if (previousOrientation != null && orientation != null) {
            Logger.d("previous yaw: " + previousOrientation.getYaw() + " new yaw: " + orientation.getYaw() + " yaw: " + getSurfaceView().getYaw());
            // Keeps the viewer facing the same world direction across panoramas: previous yaw 30,
            // new yaw 90 and surface yaw 10 give -50.
            double correctedYaw = previousOrientation.getYaw() - orientation.getYaw() + getSurfaceView().getYaw();
            getSurfaceView().setYaw((float) correctedYaw);
        }
    }

    private void setOutdoorProvider(String descriptorKey) {
        // An empty or null key leaves the current provider in place; otherwise a new provider
        // replaces it, and its tile URLs need a key of at least nine characters.
        if (!TextUtils.isEmpty(descriptorKey)) {
            OutdoorPanoramicProvider outdoorPanoramicProvider = new OutdoorPanoramicProvider(getContext().getApplicationContext(), descriptorKey);
            getSurfaceView().setPanoramicProvider(outdoorPanoramicProvider);
        }
    }

    private void addArrows(List<ReachablePanoramic> reachablePanoramicList, float descriptorYaw) {
        List<ArrowMesh> arrowMeshList = new ArrayList<>();
        for (ReachablePanoramic reachablePanoramic : reachablePanoramicList) {
            // Arrow yaw is relative to the panorama's heading: a reachable yaw of 200 on a
            // panorama with yaw 30 gives 170.
            ArrowMesh arrowMesh = new ArrowMesh(getSurfaceView().getFieldOfView(), reachablePanoramic.getId(), (float) reachablePanoramic.getYaw() - descriptorYaw, arrowBitmap, selectedArrowBitmap, arrowCrop);
            arrowMeshList.add(arrowMesh);
        }
        surfaceView.setArrowMeshes(arrowMeshList);
    }

    private ReachablePanoramic findReachablePanorama(PanoramicDescriptor descriptor, String panoramicId) {
        if (descriptor == null || descriptor.getContext() == null) {
            return null;
        }
        // Linear search by id, and the first match wins.
        for (ReachablePanoramic reachablePanoramic : descriptor.getContext().getReachablePanos()) {
            if (reachablePanoramic.getId().equals(panoramicId)) {
                return reachablePanoramic;
            }
        }
        return null;
    }

    /**
     * The crop corners come from dimension resources in pixels and are applied within the given
     * texture size.
     */
    private TextureCrop createArrowCrop(int textureWidth, int textureHeight) {
        Resources resources = getResources();
        int arrowTopLeftX = resources.getDimensionPixelSize(R.dimen.panoramic_arrow_top_left_x);
        int arrowTopLeftY = resources.getDimensionPixelSize(R.dimen.panoramic_arrow_top_left_y);
        int arrowBottomRightX = resources.getDimensionPixelSize(R.dimen.panoramic_arrow_bottom_right_x);
        int arrowBottomRightY = resources.getDimensionPixelSize(R.dimen.panoramic_arrow_bottom_right_y);
        return new TextureCrop(textureWidth, textureHeight, arrowTopLeftX, arrowTopLeftY, arrowBottomRightX, arrowBottomRightY);
    }

    private PanoramicDescriptor getDescriptor() {
        return descriptor;
    }

    private PanoramicSurfaceView getSurfaceView() {
        return surfaceView;
    }

    private PanoramicListener getListener() {
        return listener;
    }
}
