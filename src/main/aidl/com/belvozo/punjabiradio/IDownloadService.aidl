package com.belvozo.punjabiradio;

// The calls that ServiceManager makes on DownloadService; each takes the remote url of a podcast.
interface IDownloadService {
    void addTask(String url);
    void pauseTask(String url);
    void deleteTask(String url);
    void continueTask(String url);
}
