/*
 * Blocking HTTP helpers built on URLConnection. sendGet appends form-style parameters to the
 * address, and the two sendPost overloads write either a parameter string or a raw body to the
 * connection. Each method sets the same accept, keep-alive and user-agent headers, reads the
 * response line by line and returns the lines joined without line breaks. Exceptions are printed
 * and swallowed, so a failed request returns whatever was read before the failure, often the empty
 * string.
 */
package com.daldetor.libsdkbase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class HttpUtil {

    /**
     * 向指定URL发送GET方法的请求
     *
     * @param url   发送请求的URL
     * @param param 请求参数
     * @return URL 所代表远程资源的响应结果
     */
    public static String sendGet(String url, Map<String, String> param) {
        // Response lines are appended here; it stays empty if the request fails before reading
        // starts.
        String result = "";
        BufferedReader in = null;
        try {
            url = url + "?";
            // param must not be null, since getParamStr iterates its keys. Spaces in it are sent as
            // %20, so only those of the address itself are removed below.
            url += getParamStr(param).replace(" ", "%20");
            // 去掉URL中的空格
            url = url.replace(" ", "");
            // A malformed address throws here and is caught below, so the method returns the empty
            // string.
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // No request body is sent, so output stays off, and input is on so the response can be
            // read.
            connection.setDoOutput(false);
            connection.setDoInput(true);
            // 建立实际的连接
            connection.connect();
            //获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            //遍历所有的响应头字段
            for (String key : map.keySet()) {
                // Headers go only to standard output; for HTTP the status line is listed under a
                // null key.
                System.out.println(key + "--->" + map.get(key));
            }
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // readLine drops line terminators, so a multi-line body comes back as one joined
                // line.
                result = result + line;
            }
        } catch (Exception e) {
            System.out.println("发送GET请求出现异常！" + e);
            e.printStackTrace();
        }
        // 使用finally块来关闭输入流
        finally {
            try {
                if (in != null) {
                    // Closing the reader also closes the connection's input stream beneath it.
                    in.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 向指定URL发送POST方法的请求
     *
     * @param url   发送请求的URL
     * @param param 请求参数
     * @return URL 所代表远程资源的响应结果
     */
    public static String sendPost(String url, Map<String, String> param) {
        String result = "";
        PrintWriter out = null;
        BufferedReader in = null;
        try {
            // Unlike sendGet, the address is used exactly as given, with no query or space
            // handling.
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 允许输出和输入
            conn.setDoOutput(true);
            // Output has to be enabled before getOutputStream, and for HTTP this also turns the
            // default GET into a POST; keys and values are written unencoded, in the platform
            // default charset.
            conn.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            out.print(getParamStr(param));
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result = result + line;
            }
        } catch (Exception e) {
            System.out.println("发送 POST 请求出现异常！" + e);
            e.printStackTrace();
        }
        //使用finally块来关闭输出流、输入流
        finally {
            try {
                if (out != null) {
                    // The writer is closed first; if closing the reader then throws, the exception
                    // is only printed.
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 向指定URL发送POST方法的请求
     *
     * @param url   发送请求的URL
     * @param param 请求体
     * @return URL 所代表远程资源的响应结果
     */
    public static String sendPost(String url, String param) {
        // Same flow as the map overload, but the body is written exactly as passed, for example a
        // JSON string; no content-type header is set.
        String result = "";
        PrintWriter out = null;
        BufferedReader in = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 允许输出和输入
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            out.print(param);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result = result + line;
            }
        } catch (Exception e) {
            System.out.println("发送 POST 请求出现异常！" + e);
            e.printStackTrace();
        }
        //使用finally块来关闭输出流、输入流
        finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Joins entries as key=value pairs separated by '&', in the map's iteration order: a=1 and b=2
     * give "a=1&b=2", an empty map gives "", and a null value is written as "null".
     */
    private static String getParamStr(Map<String, String> param) {
        String result = "";
        for (String key : param.keySet()) {
            result = result + key + "=" + param.get(key) + "&";
        }
        // 去掉末尾的 &
        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }
}
