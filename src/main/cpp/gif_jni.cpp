// Native side of jni_bridge.gif.GifInfoHandle over giflib: opens a GIF from memory and composes
// its frames (disposal and transparency honoured) into an ARGB canvas.
#include <jni.h>
#include <gif_lib.h>
#include <cstring>
#include <vector>

#define GIF_FN(name) extern "C" JNIEXPORT auto JNICALL Java_bridaria_com_facemaskingsdk_jni_1bridge_gif_GifInfoHandle_##name

namespace {

struct MemoryInput {
    const unsigned char *data;
    size_t size, pos;
};

int readMemory(GifFileType *gif, GifByteType *buf, int length) {
    MemoryInput *in = static_cast<MemoryInput *>(gif->UserData);
    size_t n = std::min((size_t) length, in->size - in->pos);
    memcpy(buf, in->data + in->pos, n);
    in->pos += n;
    return (int) n;
}

struct GifInfo {
    GifFileType *gif;
    std::vector<jint> canvas, saved;
    int composed;  // index of the last frame drawn into canvas, -1 for none
};

GraphicsControlBlock controlBlock(GifFileType *gif, int index) {
    GraphicsControlBlock gcb = {DISPOSAL_UNSPECIFIED, false, 0, NO_TRANSPARENT_COLOR};
    DGifSavedExtensionToGCB(gif, index, &gcb);
    return gcb;
}

// Clips a frame's rectangle to the canvas: x0, y0, x1, y1 (exclusive).
void frameBounds(GifFileType *gif, int index, int &x0, int &y0, int &x1, int &y1) {
    const GifImageDesc &d = gif->SavedImages[index].ImageDesc;
    x0 = std::max(0, d.Left);
    y0 = std::max(0, d.Top);
    x1 = std::min(gif->SWidth, d.Left + d.Width);
    y1 = std::min(gif->SHeight, d.Top + d.Height);
}

void drawFrame(GifInfo *info, int index) {
    GifFileType *gif = info->gif;
    if (index > 0) {  // the previous frame's disposal comes before this frame is drawn
        GraphicsControlBlock prev = controlBlock(gif, index - 1);
        if (prev.DisposalMode == DISPOSE_BACKGROUND) {
            int x0, y0, x1, y1;
            frameBounds(gif, index - 1, x0, y0, x1, y1);
            for (int y = y0; y < y1; y++)
                for (int x = x0; x < x1; x++) info->canvas[y * gif->SWidth + x] = 0;
        } else if (prev.DisposalMode == DISPOSE_PREVIOUS) {
            info->canvas = info->saved;
        }
    }
    GraphicsControlBlock gcb = controlBlock(gif, index);
    if (gcb.DisposalMode == DISPOSE_PREVIOUS) info->saved = info->canvas;
    const SavedImage &image = gif->SavedImages[index];
    const ColorMapObject *map = image.ImageDesc.ColorMap ? image.ImageDesc.ColorMap : gif->SColorMap;
    int x0, y0, x1, y1;
    frameBounds(gif, index, x0, y0, x1, y1);
    for (int y = y0; y < y1; y++) {
        for (int x = x0; x < x1; x++) {
            int c = image.RasterBits[(y - image.ImageDesc.Top) * image.ImageDesc.Width + (x - image.ImageDesc.Left)];
            if (c == gcb.TransparentColor || map == nullptr || c >= map->ColorCount) continue;
            const GifColorType &rgb = map->Colors[c];
            info->canvas[y * gif->SWidth + x] = (jint) (0xFF000000u | rgb.Red << 16 | rgb.Green << 8 | rgb.Blue);
        }
    }
    info->composed = index;
}

GifInfo *info(jlong ptr) { return reinterpret_cast<GifInfo *>(ptr); }

}  // namespace

GIF_FN(openBytesNative)(JNIEnv *env, jclass, jbyteArray bytes) -> jlong {
    jsize length = bytes == nullptr ? 0 : env->GetArrayLength(bytes);
    std::vector<unsigned char> data(length);
    if (length > 0) env->GetByteArrayRegion(bytes, 0, length, reinterpret_cast<jbyte *>(data.data()));
    MemoryInput in = {data.data(), data.size(), 0};
    int error = D_GIF_SUCCEEDED;
    GifFileType *gif = DGifOpen(&in, readMemory, &error);
    if (gif != nullptr && DGifSlurp(gif) != GIF_OK)  // some read failures leave Error unset
        error = gif->Error != D_GIF_SUCCEEDED ? gif->Error : D_GIF_ERR_READ_FAILED;
    else if (gif != nullptr && gif->ImageCount == 0) error = D_GIF_ERR_NO_IMAG_DSCR;
    if (gif == nullptr || error != D_GIF_SUCCEEDED || gif->SWidth <= 0 || gif->SHeight <= 0
        || (jlong) gif->SWidth * gif->SHeight > 0x7fffffff) {  // the canvas must fit a Java int[]
        if (gif != nullptr) DGifCloseFile(gif, nullptr);
        const char *message = GifErrorString(error);
        env->ThrowNew(env->FindClass("bridaria/com/facemaskingsdk/jni_bridge/gif/GifIOException"),
                      message != nullptr ? message : "Invalid GIF");
        return 0;
    }
    GifInfo *gifInfo = new GifInfo{gif, std::vector<jint>(gif->SWidth * gif->SHeight, 0), {}, -1};
    return reinterpret_cast<jlong>(gifInfo);
}

GIF_FN(recycleNative)(JNIEnv *, jclass, jlong ptr) {
    DGifCloseFile(info(ptr)->gif, nullptr);
    delete info(ptr);
}

GIF_FN(getNumberOfFramesNative)(JNIEnv *, jclass, jlong ptr) -> jint { return info(ptr)->gif->ImageCount; }

GIF_FN(getWidthNative)(JNIEnv *, jclass, jlong ptr) -> jint { return info(ptr)->gif->SWidth; }

GIF_FN(getHeightNative)(JNIEnv *, jclass, jlong ptr) -> jint { return info(ptr)->gif->SHeight; }

// Delay of frame index in milliseconds (GIF stores hundredths of a second).
GIF_FN(getFrameDurationNative)(JNIEnv *, jclass, jlong ptr, jint index) -> jint {
    if (index < 0 || index >= info(ptr)->gif->ImageCount) return 0;
    return controlBlock(info(ptr)->gif, index).DelayTime * 10;
}

// Composes frames up to index (from frame 0 again when going back) and returns the canvas.
GIF_FN(seekToFrameNative)(JNIEnv *env, jclass, jlong ptr, jint index) -> jintArray {
    GifInfo *gifInfo = info(ptr);
    if (index < 0 || index >= gifInfo->gif->ImageCount) return nullptr;
    if (index <= gifInfo->composed) {
        std::fill(gifInfo->canvas.begin(), gifInfo->canvas.end(), 0);
        gifInfo->composed = -1;
    }
    for (int i = gifInfo->composed + 1; i <= index; i++) drawFrame(gifInfo, i);
    jintArray out = env->NewIntArray(gifInfo->canvas.size());
    env->SetIntArrayRegion(out, 0, gifInfo->canvas.size(), gifInfo->canvas.data());
    return out;
}
