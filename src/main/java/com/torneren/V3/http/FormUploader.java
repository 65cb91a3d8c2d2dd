/*
 * Posts multipart/form-data to one URL fixed at construction. uploadFile sends a single file as
 * the part "data" through Apache HttpClient and reports progress. uploadForm and
 * uploadFormStreaming write the body by hand over HttpURLConnection in a fixed order: first the
 * text fields set through setTextAndFile or setTextAndFiles, then one file or a list of files,
 * then the closing boundary. They return the reply as bytes. Both hand-written methods add the
 * shared token from HttpRequest and an optional extra header, so setters must be called before
 * uploading.
 */
package com.torneren.V3.http;

import com.torneren.V3.TornerenApplication;
import com.torneren.V3.util.CommonUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class FormUploader {

    /**
     * 这里设置的分隔符即为boundary，POST各个参数都使用它隔开
     */
    final static String BOUNDARY = "----------V2ymHFg03ehbqgZCaKO6jy";

    private String url;
    // 文本内容
    private List<String[]> textParams;
    // 文件内容
    private String[] singleFile;
    /**
     * A list of arrays laid out like singleFile; only uploadFormStreaming reads it.
     */
    private List<String[]> fileParams;
    // 扩展参数
    private NameValuePair extraParam;

    public FormUploader(String url) {
        this.url = url;
    }

    public void setTextAndFile(List<String[]> textParams, String[] singleFile) {
        this.textParams = textParams;
        this.singleFile = singleFile;
    }

    public void setTextAndFiles(List<String[]> textParams, List<String[]> fileParams) {
        this.textParams = textParams;
        this.fileParams = fileParams;
    }

    public void setExtraParam(final NameValuePair extraParam) {
        this.extraParam = extraParam;
    }

    /**
     * Sends only the file at path and ignores textParams, singleFile, fileParams and extraParam,
     * and it adds no token header. A new HttpClient is built on each call. The listener receives
     * cumulative byte counts while the entity is written, and the reply entity is returned as
     * text.
     */
    public String uploadFile(String path, MultipartRequestBody.ProgressListener listener) throws Exception {
        HttpClient reqclient = new DefaultHttpClient();
        BasicHttpContext httpContext = new BasicHttpContext();
        HttpPost poster = new HttpPost(url);
        MultipartRequestBody reqEntity = new MultipartRequestBody(listener);

        FileBody fileBody = new FileBody(new File(path));
        reqEntity.addPart("data", fileBody);
        poster.setEntity(reqEntity);
        HttpResponse response = reqclient.execute(poster, httpContext);
        return EntityUtils.toString(response.getEntity());
    }

    public byte[] uploadForm() throws Exception {
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        try {
            /**
             * 第一步，创建URL
             */
            URL url = new URL(this.url);
            /**
             * 第二步，通过URL打开连接
             */
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            /**
             * 设置请求头部
             */
            conn.setRequestProperty("Connection", "Keep-Alive"); //维持长连接
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("token", HttpRequest.getAuthToken(TornerenApplication.getAppContext()));
            // Chunked mode streams the body without a known total length, so large files need not
            // be buffered to compute Content-Length. It must be set before getOutputStream is
            // called.
            conn.setChunkedStreamingMode(212144);
            if (extraParam != null) {
                conn.setRequestProperty(extraParam.getName(), extraParam.getValue());
            }

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // Ten-second timeouts here, compared with sixty seconds in uploadFormStreaming.
            conn.setReadTimeout(10 * 1000);
            conn.setConnectTimeout(10 * 1000);

            /*
             * 上传的表单参数部分
             */
            StringBuffer sb1 = new StringBuffer("\r\n");
            // Closing delimiter: CRLF, "--", boundary, "--", CRLF. It is written last, even when
            // no part was written.
            StringBuffer endBoundary = new StringBuffer("\r\n" + "--" + BOUNDARY + "--\r\n");

            DataOutputStream os = new DataOutputStream(conn.getOutputStream());

            if (textParams != null) {
                for (String[] params : textParams) {
                    String key = params[0];
                    String token = params[1];
                    sb1.append("\r\n--");
                    sb1.append(BOUNDARY);
                    sb1.append("\r\n");
                    sb1.append("Content-Disposition: form-data; name=\"");
                    sb1.append(key);
                    sb1.append("\"");
                    sb1.append("\r\n");
                    sb1.append("\r\n");
                    sb1.append(token);
                }
                // One field k=v is written as "\r\n--B\r\nContent-Disposition: form-data;
                // name="k"\r\n\r\nv", where B is the boundary.
                os.write(sb1.toString().getBytes("utf-8"));

            }
            /*
             * 上传的文件部分
             */
            sb1 = new StringBuffer("\r\n");
            // The file part is written only when all four entries are present; otherwise the body
            // carries text fields only.
            if (!CommonUtil.isArrayEmpty(this.singleFile) && this.singleFile.length >= 4) {
                String key = this.singleFile[0];
                String hdKey = this.singleFile[1];
                String contentType = this.singleFile[2];
                String filePath = this.singleFile[3]; // 文件路径

                // Because sb1 was reset to a CRLF, the header written below becomes
                // "\r\n--B\r\nContent-Disposition: form-data; name="k";
                // filename="f"\r\nContent-Type: t\r\n\r\n", where B is the boundary.
                sb1.append("Content-Disposition: form-data; name=\"");
                sb1.append(key);
                sb1.append("\"; filename=\"");
                sb1.append(hdKey);
                sb1.append("\"\r\n");
                sb1.append("Content-Type: ");
                sb1.append(contentType);
                sb1.append("\r\n\r\n");
                // 将参数头的数据写入到输出流中
                os.write(("\r\n--" + BOUNDARY + sb1.toString()).getBytes("utf-8"));

                // 数据输入流,用于读取文件数据
                File file = new File(filePath);
                // If the path does not exist, the part header is still sent and that part's
                // content is empty.
                if (file.exists()) {
                    DataInputStream is2 = new DataInputStream(new FileInputStream(file));
                    try {
                        byte[] bufferOut = new byte[4096];
                        int bytes = 0;
                        // 每次读4KB数据,并且将文件数据写入到输出流中
                        while ((bytes = is2.read(bufferOut)) > 0) {
                            os.write(bufferOut, 0, bytes);
                        }
                    } finally {
                        // 关闭数据输入流
                        is2.close();
                    }
                }
            }
            // 最后写入结束分隔符
            os.write(endBoundary.toString().getBytes("utf-8"));
            // 关闭输出流
            os.flush();
            // Closing the output ends the chunked body; the reply can only be read after this.
            os.close();

            is = conn.getInputStream();
            // Decodes with the platform default charset, the same charset getBytes uses on return;
            // on Android that is UTF-8.
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bufferReader = new BufferedReader(isr);
            String inputLine = null;
            // readLine drops line breaks, so a reply of several lines is returned joined into one
            // line.
            while ((inputLine = bufferReader.readLine()) != null) {
                sb.append(inputLine);
            }
            bufferReader.close();
            conn.disconnect();

        } catch (Exception e) {
            // Errors are printed, not rethrown. A failed upload therefore returns whatever reply
            // text was read before the failure, often an empty array.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        /** 返回结果 */
        return sb.toString().getBytes();
    }

    /**
     * Uses the same body layout as uploadForm. After the text fields it writes each usable entry
     * of fileParams as its own file part, with 60-second timeouts. fileParams must be non-null, so
     * setTextAndFiles has to be called first.
     */
    public byte[] uploadFormStreaming() throws Exception {
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        try {
            /**
             * 第一步，创建URL
             */
            URL url = new URL(this.url);
            /**
             * 第二步，通过URL打开连接
             */
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            /**
             * 设置请求头部
             */
            conn.setRequestProperty("Connection", "Keep-Alive"); //维持长连接
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("token", HttpRequest.getAuthToken(TornerenApplication.getAppContext()));
            conn.setChunkedStreamingMode(212144);
            if (extraParam != null) {
                conn.setRequestProperty(extraParam.getName(), extraParam.getValue());
            }

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setReadTimeout(60 * 1000);
            conn.setConnectTimeout(60 * 1000);

            /*
             * 上传的表单参数部分
             */
            OutputStream realOutputStream = conn.getOutputStream();
            StringBuffer sb1 = new StringBuffer("\r\n");
            StringBuffer endBoundary = new StringBuffer("\r\n" + "--" + BOUNDARY + "--\r\n");
            DataOutputStream os = new DataOutputStream(realOutputStream);
            if (textParams != null) {
                for (String[] params : textParams) {
                    String key = params[0];
                    String token = params[1];
                    sb1.append("\r\n--");
                    sb1.append(BOUNDARY);
                    sb1.append("\r\n");
                    sb1.append("Content-Disposition: form-data; name=\"");
                    sb1.append(key);
                    sb1.append("\"");
                    sb1.append("\r\n");
                    sb1.append("\r\n");
                    sb1.append(token);
                }
                os.write(sb1.toString().getBytes("utf-8"));

            }
            /*
             * 上传的文件部分
             */

            // 上传了多个文件
            for (String[] v : this.fileParams) {
                // Reset for each file so that every part header starts from a fresh CRLF rather
                // than from the text-field buffer.
                sb1 = new StringBuffer("\r\n");
                // Entries with fewer than four values are skipped, while the remaining files are
                // still sent.
                if (!CommonUtil.isArrayEmpty(v) && v.length >= 4) {
                    String key = v[0];
                    String hdKey = v[1];
                    String contentType = v[2];
                    String filePath = v[3]; // 文件路径
                    sb1.append("Content-Disposition: form-data; name=\"");
                    sb1.append(key);
                    sb1.append("\"; filename=\"");
                    sb1.append(hdKey);
                    sb1.append("\"\r\n");
                    sb1.append("Content-Type: ");
                    sb1.append(contentType);
                    sb1.append("\r\n\r\n");
                    // 将参数头的数据写入到输出流中
                    os.write(("\r\n--" + BOUNDARY + sb1.toString()).getBytes("utf-8"));
                    // 数据输入流,用于读取文件数据
                    File file = new File(filePath);
                    if (file.exists()) {
                        DataInputStream is2 = new DataInputStream(new FileInputStream(file));
                        try {
                            byte[] bufferOut = new byte[1024 * 4];
                            int bytes = 0;
                            // 每次读4KB数据,并且将文件数据写入到输出流中
                            while ((bytes = is2.read(bufferOut)) > 0) {
                                os.write(bufferOut, 0, bytes);
                            }
                        } finally {
                            // 关闭数据输入流
                            is2.close();
                        }
                    }
                }
            }
            // 最后写入结束分隔符
            os.write(endBoundary.toString().getBytes("utf-8"));
            // 关闭输出流
            os.flush();
            os.close();
            is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bufferReader = new BufferedReader(isr);
            String inputLine = null;
            while ((inputLine = bufferReader.readLine()) != null) {
                sb.append(inputLine);
            }

            bufferReader.close();
            conn.disconnect();

        } catch (Exception e) {
            // As in uploadForm, failures are printed and the partial reply text is returned.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        /** 返回结果 */
        return sb.toString().getBytes();
    }
}
