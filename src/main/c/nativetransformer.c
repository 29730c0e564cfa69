/*
 * The native half of com.util.xslt.NativeTransformer, loaded as the
 * "nativetransformer" library: it compiles a stylesheet with libxslt,
 * keeps it, and runs every transform with the stylesheet kept.
 *
 * Both natives are instance methods of the one shared NativeTransformer,
 * whose synchronized methods make sure no two calls run at once.
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <jni.h>
#include <libxml/parser.h>
#include <libxslt/xslt.h>
#include <libxslt/xsltInternals.h>
#include <libxslt/imports.h>
#include <libxslt/transform.h>
#include <libxslt/xsltutils.h>

/** the stylesheet that compiled last; a failed compile leaves it as it was */
static xsltStylesheetPtr kept = NULL;

/** the messages that libxml2 and libxslt report during one call */
static char errors[2048];

/**
 * Appends a message from libxml2 or libxslt to errors.
 */
static void collect(void *ctx, const char *format, ...) {
	size_t used = strlen(errors);
	va_list args;
	va_start(args, format);
	vsnprintf(errors + used, sizeof(errors) - used, format, args);
	va_end(args);
}

/**
 * Starts a call: clears errors and sends all messages to them.
 */
static void start(void) {
	errors[0] = '\0';
	xmlSetGenericErrorFunc(NULL, collect);
	xsltSetGenericErrorFunc(NULL, collect);
}

/**
 * Returns the UTF-8 bytes of a Java string, NUL-terminated, with their
 * count in len; the caller frees them. NULL when an exception is pending.
 */
static char *utf8(JNIEnv *env, jstring text, int *len) {
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID getBytes = (*env)->GetMethodID(env, string, "getBytes", "(Ljava/lang/String;)[B");
	jbyteArray bytes;
	char *buf;
	if (text == NULL) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), NULL);
		return NULL;
	}
	bytes = (*env)->CallObjectMethod(env, text, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
	if ((*env)->ExceptionCheck(env)) {
		return NULL;
	}
	*len = (*env)->GetArrayLength(env, bytes);
	buf = malloc(*len + 1);
	(*env)->GetByteArrayRegion(env, bytes, 0, *len, (jbyte *) buf);
	buf[*len] = '\0';
	return buf;
}

/**
 * Returns the Java string that bytes hold in the given encoding.
 */
static jstring decode(JNIEnv *env, const xmlChar *bytes, int len, const char *encoding) {
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
	jbyteArray array = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, array, 0, len, (const jbyte *) bytes);
	return (*env)->NewObject(env, string, init, array, (*env)->NewStringUTF(env, encoding));
}

/**
 * Returns the messages collected, without the trailing line break, as a
 * Java string, or otherwise when there were none.
 */
static jstring message(JNIEnv *env, const char *otherwise) {
	size_t len = strlen(errors);
	while (len > 0 && (errors[len - 1] == '\n' || errors[len - 1] == ' ')) {
		errors[--len] = '\0';
	}
	if (len == 0) {
		return (*env)->NewStringUTF(env, otherwise);
	}
	// libxml2 quotes the document in its messages, so they may hold any UTF-8
	return decode(env, (const xmlChar *) errors, (int) len, "UTF-8");
}

/**
 * Throws a javax.xml.transform.TransformerException with the messages
 * collected, or with otherwise when there were none.
 */
static jstring fail(JNIEnv *env, const char *otherwise) {
	jclass exception = (*env)->FindClass(env, "javax/xml/transform/TransformerException");
	jmethodID init = (*env)->GetMethodID(env, exception, "<init>", "(Ljava/lang/String;)V");
	(*env)->Throw(env, (*env)->NewObject(env, exception, init, message(env, otherwise)));
	return NULL;
}

/**
 * NativeTransformer.compileStylesheet: compiles the stylesheet text and
 * keeps it for later transforms.
 *
 * @return null on success, else the error message
 */
JNIEXPORT jstring JNICALL Java_com_util_xslt_NativeTransformer_compileStylesheet(
		JNIEnv *env, jobject self, jstring uncompiled) {
	int len;
	char *text = utf8(env, uncompiled, &len);
	xmlDocPtr doc;
	xsltStylesheetPtr style = NULL;
	if (text == NULL) {
		return NULL;
	}
	start();
	doc = xmlReadMemory(text, len, NULL, NULL, XSLT_PARSE_OPTIONS);
	free(text);
	if (doc != NULL) {
		style = xsltParseStylesheetDoc(doc);
	}
	if (style == NULL) {
		// a stylesheet that did not compile leaves its document to the caller
		xmlFreeDoc(doc);
		return message(env, "the stylesheet did not compile");
	}
	if (kept != NULL) {
		xsltFreeStylesheet(kept);
	}
	kept = style;
	return NULL;
}

/**
 * NativeTransformer.getTransform: transforms with the kept stylesheet.
 *
 * @param input the document text, or else its system id (a URI or a path)
 * @return the result text, in the stylesheet's output method
 * @throws TransformerException when the input or the transform fails
 */
JNIEXPORT jstring JNICALL Java_com_util_xslt_NativeTransformer_getTransform(
		JNIEnv *env, jobject self, jstring input) {
	int len, outlen = 0;
	char *text = utf8(env, input, &len);
	const char *first;
	const xmlChar *encoding;
	xmlDocPtr doc, result;
	xmlChar *out = NULL;
	jstring output;
	if (text == NULL) {
		return NULL;
	}
	start();
	if (kept == NULL) {
		free(text);
		return fail(env, "No compiled Stylesheet");
	}
	// document text starts with markup; a system id never does
	first = text + strspn(text, " \t\r\n");
	doc = *first == '<' ? xmlReadMemory(text, len, NULL, NULL, XSLT_PARSE_OPTIONS)
			: xmlReadFile(text, NULL, XSLT_PARSE_OPTIONS);
	free(text);
	if (doc == NULL) {
		return fail(env, "the input could not be read");
	}
	result = xsltApplyStylesheet(kept, doc, NULL);
	xmlFreeDoc(doc);
	if (result == NULL) {
		return fail(env, "the transform failed");
	}
	if (xsltSaveResultToString(&out, &outlen, result, kept) != 0) {
		xmlFreeDoc(result);
		return fail(env, "the result could not be written");
	}
	xmlFreeDoc(result);
	XSLT_GET_IMPORT_PTR(encoding, kept, encoding)
	output = decode(env, out, outlen, encoding != NULL ? (const char *) encoding : "UTF-8");
	xmlFree(out);
	return output;
}
