// Native side of FaceMasking_JNI, full_object_detection and RGBAToYUV420Converter.
// OpenCV's cascade classifier finds the face box, dlib's shape predictor places the 68 landmarks.
#include <jni.h>
#include <dlib/image_processing/shape_predictor.h>
#include <dlib/opencv/cv_image.h>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <opencv2/objdetect.hpp>
#include <vector>

#define JNI_FN(cls, name) extern "C" JNIEXPORT auto JNICALL Java_bridaria_com_facemaskingsdk_jni_1bridge_##cls##_##name

namespace {

struct Detector {
    dlib::shape_predictor shapePredictor;
    cv::CascadeClassifier cascade;
    std::vector<unsigned char> benchMark;
    long benchMarkWidth = 0, benchMarkHeight = 0;
};

jfieldID handleField(JNIEnv *env, jobject obj) {
    return env->GetFieldID(env->GetObjectClass(obj), "nativeHandle", "J");
}

template<class T> T *handle(JNIEnv *env, jobject obj) {
    return reinterpret_cast<T *>(env->GetLongField(obj, handleField(env, obj)));
}

// Turns the gray image clockwise by the Orientation value (degrees), finds the largest face and
// places its landmarks; the coordinates are those of the turned image. No face: 0 parts.
dlib::full_object_detection *detect(Detector *d, const unsigned char *gray, long width, long height, int degrees) {
    if (d == nullptr || d->cascade.empty() || d->shapePredictor.num_parts() == 0 || width <= 0 || height <= 0)
        return new dlib::full_object_detection();
    cv::Mat image(height, width, CV_8UC1, const_cast<unsigned char *>(gray)), turned;
    switch (((degrees % 360) + 360) % 360) {
        case 90: cv::rotate(image, turned, cv::ROTATE_90_CLOCKWISE); break;
        case 180: cv::rotate(image, turned, cv::ROTATE_180); break;
        case 270: cv::rotate(image, turned, cv::ROTATE_90_COUNTERCLOCKWISE); break;
        default: turned = image;
    }
    cv::Mat equalized;
    cv::equalizeHist(turned, equalized);
    std::vector<cv::Rect> faces;
    int minSide = std::min(turned.cols, turned.rows) / 8;
    d->cascade.detectMultiScale(equalized, faces, 1.1, 3, 0, cv::Size(minSide, minSide));
    if (faces.empty())
        return new dlib::full_object_detection();
    cv::Rect largest = faces[0];
    for (const cv::Rect &f : faces)
        if (f.area() > largest.area()) largest = f;
    dlib::rectangle box(largest.x, largest.y, largest.x + largest.width - 1, largest.y + largest.height - 1);
    dlib::cv_image<unsigned char> img(turned);
    return new dlib::full_object_detection(d->shapePredictor(img, box));
}

jlongArray toLongArray(JNIEnv *env, std::initializer_list<jlong> values) {
    jlongArray out = env->NewLongArray(values.size());
    env->SetLongArrayRegion(out, 0, values.size(), values.begin());
    return out;
}

}  // namespace

JNI_FN(FaceMasking_1JNI, initialize)(JNIEnv *env, jobject thiz) {
    env->SetLongField(thiz, handleField(env, thiz), reinterpret_cast<jlong>(new Detector()));
}

JNI_FN(FaceMasking_1JNI, dispose)(JNIEnv *env, jobject thiz) {
    delete handle<Detector>(env, thiz);
    env->SetLongField(thiz, handleField(env, thiz), 0);
}

JNI_FN(FaceMasking_1JNI, deserialize)(JNIEnv *env, jobject thiz, jstring modelPath, jstring cascadePath) -> jboolean {
    Detector *d = handle<Detector>(env, thiz);
    if (d == nullptr || modelPath == nullptr || cascadePath == nullptr) return JNI_FALSE;
    const char *model = env->GetStringUTFChars(modelPath, nullptr);
    const char *cascade = env->GetStringUTFChars(cascadePath, nullptr);
    bool ok = false;
    try {
        dlib::deserialize(model) >> d->shapePredictor;
        ok = d->cascade.load(cascade) && d->shapePredictor.num_parts() > 0;
    } catch (const std::exception &) {
        ok = false;
    }
    env->ReleaseStringUTFChars(modelPath, model);
    env->ReleaseStringUTFChars(cascadePath, cascade);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNI_FN(FaceMasking_1JNI, getFullObjectDetectionNative)(JNIEnv *env, jobject thiz, jbyteArray imageBuf, jlong width,
                                                      jlong height, jint orientation, jint cores) -> jlong {
    if (env->GetArrayLength(imageBuf) < width * height) return reinterpret_cast<jlong>(new dlib::full_object_detection());
    cv::setNumThreads(cores > 0 ? cores : 1);
    jbyte *bytes = env->GetByteArrayElements(imageBuf, nullptr);
    dlib::full_object_detection *fod = detect(handle<Detector>(env, thiz), reinterpret_cast<unsigned char *>(bytes), width, height, orientation);
    env->ReleaseByteArrayElements(imageBuf, bytes, JNI_ABORT);
    return reinterpret_cast<jlong>(fod);
}

JNI_FN(FaceMasking_1JNI, setBenchMarkImageNative)(JNIEnv *env, jobject thiz, jbyteArray imageBuf, jlong width, jlong height) {
    Detector *d = handle<Detector>(env, thiz);
    if (d == nullptr || env->GetArrayLength(imageBuf) < width * height) return;
    d->benchMark.resize(width * height);
    env->GetByteArrayRegion(imageBuf, 0, width * height, reinterpret_cast<jbyte *>(d->benchMark.data()));
    d->benchMarkWidth = width;
    d->benchMarkHeight = height;
}

JNI_FN(FaceMasking_1JNI, getBenchMarkFullObjectDetectionNative)(JNIEnv *env, jobject thiz) -> jlong {
    Detector *d = handle<Detector>(env, thiz);
    if (d == nullptr || d->benchMark.empty()) return reinterpret_cast<jlong>(new dlib::full_object_detection());
    return reinterpret_cast<jlong>(detect(d, d->benchMark.data(), d->benchMarkWidth, d->benchMarkHeight, 0));
}

// rectangle: {left, top, right, bottom}
JNI_FN(full_1object_1detection, rectangle)(JNIEnv *env, jobject thiz) -> jlongArray {
    const dlib::rectangle &r = handle<dlib::full_object_detection>(env, thiz)->get_rect();
    return toLongArray(env, {r.left(), r.top(), r.right(), r.bottom()});
}

// part: {x, y} of landmark index
JNI_FN(full_1object_1detection, part)(JNIEnv *env, jobject thiz, jlong index) -> jlongArray {
    dlib::full_object_detection *fod = handle<dlib::full_object_detection>(env, thiz);
    if (index < 0 || (unsigned long) index >= fod->num_parts()) {
        env->ThrowNew(env->FindClass("java/lang/IndexOutOfBoundsException"), "part index");
        return nullptr;
    }
    const dlib::point &p = fod->part(index);
    return toLongArray(env, {p.x(), p.y()});
}

JNI_FN(full_1object_1detection, num_1parts)(JNIEnv *env, jobject thiz) -> jlong {
    dlib::full_object_detection *fod = handle<dlib::full_object_detection>(env, thiz);
    return fod == nullptr ? 0 : fod->num_parts();
}

JNI_FN(full_1object_1detection, dispose)(JNIEnv *env, jobject thiz) {
    delete handle<dlib::full_object_detection>(env, thiz);
    env->SetLongField(thiz, handleField(env, thiz), 0);
}

// Same layout and arithmetic as ImageUtils.encodeYUV420P: planar Y, U, V with rows bottom-up.
JNI_FN(RGBAToYUV420Converter, convert)(JNIEnv *env, jobject, jbyteArray rgbaBuf, jint bufLength, jint width,
                                       jint height) -> jbyteArray {
    const int frameSize = width * height;
    if (width <= 0 || height <= 0 || bufLength < frameSize * 4 || env->GetArrayLength(rgbaBuf) < frameSize * 4) {
        env->ThrowNew(env->FindClass("java/lang/IllegalArgumentException"), "buffer smaller than width * height * 4");
        return nullptr;
    }
    // one byte of slack: odd sizes write one byte past the end, where Java would throw
    std::vector<unsigned char> argb(frameSize * 4), yuv(frameSize * 3 / 2 + 1);
    env->GetByteArrayRegion(rgbaBuf, 0, frameSize * 4, reinterpret_cast<jbyte *>(argb.data()));
    const int ufsize = frameSize + frameSize / 4, vfsize = frameSize + frameSize / 2;
    int index = 0;
    for (int j = 0; j < height; j++) {
        for (int i = 0; i < width; i++, index++) {
            int r = argb[index * 4], g = argb[index * 4 + 1], b = argb[index * 4 + 2];
            int Y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
            int U = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
            int V = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
            yuv[frameSize - (j + 1) * width + i] = (unsigned char) std::min(255, std::max(0, Y));
            if (j % 2 == 0 && index % 2 == 0) {
                yuv[ufsize - (width >> 1) * ((j + 2) >> 1) + (i >> 1)] = (unsigned char) std::min(255, std::max(0, U));
                yuv[vfsize - (width >> 1) * ((j + 2) >> 1) + (i >> 1)] = (unsigned char) std::min(255, std::max(0, V));
            }
        }
    }
    jbyteArray out = env->NewByteArray(frameSize * 3 / 2);
    env->SetByteArrayRegion(out, 0, frameSize * 3 / 2, reinterpret_cast<jbyte *>(yuv.data()));
    return out;
}
