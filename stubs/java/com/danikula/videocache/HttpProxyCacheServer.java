// Stand-in for danikula's video cache (not served here): no local proxy; getProxyUrl answers the cached
// copy of a url when there is one, else the url itself, which it then downloads into the cache.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private final long maxCacheSize;
    private final FileNameGenerator nameGenerator;
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());

    private HttpProxyCacheServer(Builder builder) {
        cacheDir = new File(builder.context.getCacheDir(), "video-cache");
        cacheDir.mkdirs();
        maxCacheSize = builder.maxCacheSize;
        nameGenerator = builder.fileNameGenerator;
    }

    public String getProxyUrl(String url) {
        File cached = new File(cacheDir, nameGenerator.generate(url));
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        if (loading.add(url)) {
            new Thread(() -> cache(url, cached)).start();
        }
        return url;
    }

    private void cache(String url, File target) {
        File temp = new File(target.getPath() + ".download");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            temp.delete();
            loading.remove(url);
            return;
        }
        temp.renameTo(target);
        loading.remove(url);
        trim();
    }

    /** Drops the least recently used files while the cache is over its size. */
    private synchronized void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (int i = 0; total > maxCacheSize && i < files.length - 1; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public static final class Builder {
        private final Context context;
        private long maxCacheSize = 512 * 1024 * 1024;
        /**
         * This stub sets no file name generator by default, so getProxyUrl fails unless one is
         * given to the builder; danikula's builder falls back to an MD5-based name generator.
         */
        private FileNameGenerator fileNameGenerator;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            this.fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
