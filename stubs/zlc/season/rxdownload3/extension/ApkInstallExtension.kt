// Stand-in for zlc.season.rxdownload3.extension.ApkInstallExtension (RxDownload 1.2.x, served by no
// Maven registry): the extension class MainActivity registers with DownloadConfig; it has no calls of its own.
package zlc.season.rxdownload3.extension

class ApkInstallExtension
