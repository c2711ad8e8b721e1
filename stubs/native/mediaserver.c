/*
 * Stand-in for the SDK's native media server (libmediaserver), which cannot be had here: a small
 * HTTP server on 127.0.0.1 behind com.calvelia.sdk.MediaServer's JNI methods. GET /<encoded>
 * decodes the path: a local file path is served as it is (no decoding of the .96k format is
 * written), an http(s) URL is answered with a redirect to it, anything else gets 404.
 */
#include <jni.h>

#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <unistd.h>

typedef struct {
    int fd;
    int port;
    volatile int stopping;
    pthread_t thread;
} server_t;

static int send_all(int fd, const char *data, size_t len) {
    while (len > 0) {
        ssize_t n = send(fd, data, len, MSG_NOSIGNAL);
        if (n < 0) {
            if (errno == EINTR) continue;
            return -1;
        }
        data += n;
        len -= (size_t) n;
    }
    return 0;
}

static void send_status(int fd, const char *status) {
    char head[256];
    int n = snprintf(head, sizeof head,
                     "HTTP/1.1 %s\r\nContent-Length: 0\r\nConnection: close\r\n\r\n", status);
    send_all(fd, head, (size_t) n);
}

static int hex_value(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* Decodes %XX in place; returns -1 on a malformed escape. */
static int url_decode(char *s) {
    char *out = s;
    for (char *in = s; *in; in++) {
        if (*in == '%') {
            int hi = hex_value(in[1]);
            int lo = hi < 0 ? -1 : hex_value(in[2]);
            if (lo < 0) return -1;
            *out++ = (char) (hi * 16 + lo);
            in += 2;
        } else {
            *out++ = *in;
        }
    }
    *out = '\0';
    return 0;
}

static void serve_file(int fd, const char *path, int head_only) {
    int file = open(path, O_RDONLY);
    struct stat st;
    if (file < 0 || fstat(file, &st) != 0 || !S_ISREG(st.st_mode)) {
        if (file >= 0) close(file);
        send_status(fd, "404 Not Found");
        return;
    }
    char head[256];
    int n = snprintf(head, sizeof head,
                     "HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
                     "Content-Length: %lld\r\nConnection: close\r\n\r\n", (long long) st.st_size);
    if (send_all(fd, head, (size_t) n) == 0 && !head_only) {
        char buffer[16384];
        ssize_t r;
        while ((r = read(file, buffer, sizeof buffer)) > 0) {
            if (send_all(fd, buffer, (size_t) r) != 0) break;
        }
    }
    close(file);
}

static void *handle_client(void *arg) {
    int fd = (int) (intptr_t) arg;
    char request[8192];
    size_t len = 0;
    /* read the request head */
    while (len < sizeof request - 1) {
        ssize_t n = recv(fd, request + len, sizeof request - 1 - len, 0);
        if (n <= 0) break;
        len += (size_t) n;
        request[len] = '\0';
        if (strstr(request, "\r\n\r\n") != NULL) break;
    }
    request[len] = '\0';

    char method[16], target[8192];
    if (sscanf(request, "%15s %8191s", method, target) != 2) {
        send_status(fd, "400 Bad Request");
    } else if (strcmp(method, "GET") != 0 && strcmp(method, "HEAD") != 0) {
        send_status(fd, "405 Method Not Allowed");
    } else {
        char *value = target[0] == '/' ? target + 1 : target;
        char *query = strchr(value, '?');
        if (query != NULL) *query = '\0';
        if (url_decode(value) != 0) {
            send_status(fd, "400 Bad Request");
        } else if (strncmp(value, "http://", 7) == 0 || strncmp(value, "https://", 8) == 0) {
            char head[8448];
            int n = snprintf(head, sizeof head,
                             "HTTP/1.1 302 Found\r\nLocation: %s\r\nContent-Length: 0\r\n"
                             "Connection: close\r\n\r\n", value);
            if (n > 0 && (size_t) n < sizeof head) send_all(fd, head, (size_t) n);
        } else if (value[0] == '/') {
            serve_file(fd, value, strcmp(method, "HEAD") == 0);
        } else {
            send_status(fd, "404 Not Found");
        }
    }
    shutdown(fd, SHUT_WR);
    close(fd);
    return NULL;
}

static void *accept_loop(void *arg) {
    server_t *server = (server_t *) arg;
    while (!server->stopping) {
        int client = accept(server->fd, NULL, NULL);
        if (client < 0) {
            if (errno == EINTR) continue;
            break;
        }
        pthread_t thread;
        if (pthread_create(&thread, NULL, handle_client, (void *) (intptr_t) client) == 0) {
            pthread_detach(thread);
        } else {
            close(client);
        }
    }
    return NULL;
}

JNIEXPORT jlong JNICALL Java_com_calvelia_sdk_MediaServer_nativeStart(JNIEnv *env, jobject self) {
    (void) env;
    (void) self;
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return 0;
    int one = 1;
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    addr.sin_port = 0; /* a free port */
    socklen_t addr_len = sizeof addr;
    if (bind(fd, (struct sockaddr *) &addr, sizeof addr) != 0 || listen(fd, 16) != 0
        || getsockname(fd, (struct sockaddr *) &addr, &addr_len) != 0) {
        close(fd);
        return 0;
    }
    server_t *server = calloc(1, sizeof *server);
    if (server == NULL) {
        close(fd);
        return 0;
    }
    server->fd = fd;
    server->port = ntohs(addr.sin_port);
    if (pthread_create(&server->thread, NULL, accept_loop, server) != 0) {
        close(fd);
        free(server);
        return 0;
    }
    return (jlong) (intptr_t) server;
}

JNIEXPORT jint JNICALL Java_com_calvelia_sdk_MediaServer_nativePort(JNIEnv *env, jobject self, jlong handle) {
    (void) env;
    (void) self;
    server_t *server = (server_t *) (intptr_t) handle;
    return server != NULL ? server->port : 0;
}

JNIEXPORT void JNICALL Java_com_calvelia_sdk_MediaServer_nativeStop(JNIEnv *env, jobject self, jlong handle) {
    (void) env;
    (void) self;
    server_t *server = (server_t *) (intptr_t) handle;
    if (server == NULL) return;
    server->stopping = 1;
    shutdown(server->fd, SHUT_RDWR); /* wakes the blocked accept */
    pthread_join(server->thread, NULL);
    close(server->fd);
    free(server);
}

JNIEXPORT jstring JNICALL Java_com_calvelia_sdk_MediaServer_nativeURLEncode(JNIEnv *env, jclass cls, jstring source) {
    (void) cls;
    if (source == NULL) return NULL;
    const char *in = (*env)->GetStringUTFChars(env, source, NULL);
    if (in == NULL) return NULL;
    size_t len = strlen(in);
    char *out = malloc(len * 3 + 1);
    if (out == NULL) {
        (*env)->ReleaseStringUTFChars(env, source, in);
        return NULL;
    }
    static const char hex[] = "0123456789ABCDEF";
    char *p = out;
    for (const unsigned char *c = (const unsigned char *) in; *c; c++) {
        if ((*c >= 'A' && *c <= 'Z') || (*c >= 'a' && *c <= 'z') || (*c >= '0' && *c <= '9')
            || *c == '-' || *c == '_' || *c == '.' || *c == '~') {
            *p++ = (char) *c;
        } else {
            *p++ = '%';
            *p++ = hex[*c >> 4];
            *p++ = hex[*c & 15];
        }
    }
    *p = '\0';
    (*env)->ReleaseStringUTFChars(env, source, in);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

/* The encoded String belongs to Java and nothing native is kept for it, so there is nothing to free. */
JNIEXPORT void JNICALL Java_com_calvelia_sdk_MediaServer_freeString(JNIEnv *env, jclass cls, jstring str) {
    (void) env;
    (void) cls;
    (void) str;
}
