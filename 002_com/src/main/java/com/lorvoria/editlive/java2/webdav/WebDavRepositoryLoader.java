package com.lorvoria.editlive.java2.webdav;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.XMLConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Class which loads a list of repositories. Repositories are specified
 * in the config as repository items under a given config node.
 *
 */
public class WebDavRepositoryLoader {

	private static final Log log = LogFactory.getLog(WebDavRepositoryLoader.class);

	/**
	 * List of available repositories.
	 */
	private List _repositories;


	/**
	 * Constructor which takes the XMLConfig, the name of the config item holding the repositories
	 * and the page URL. Using this information it loads the appropriate ConfigItem and instantiates
	 * a Repository object for each repository.
	 * @param config The XMLConfig class passed to EditLive.
	 * @param repositoryConfigItem The config item containing the repository list.
	 * @param pageURL The URL relative repository locations are resolved against.
	 */
	public WebDavRepositoryLoader(XMLConfig config, String repositoryConfigItem, URL pageURL) {

		// A null config yields an empty, immutable list, so hasRepositories is false and load
		// calls nothing.
		if (config == null) {
			_repositories = Collections.EMPTY_LIST;
		} else {
			_repositories = parseDAVList((Element)config.getNodeFor(repositoryConfigItem), pageURL);
		}

	}

	/**
	 * Calls the RepositoryConsumer's addRepository method for each repository.
	 * @param repositoryConsumer The class that wants to read the repository list.
	 */
	public void load(RepositoryConsumer repositoryConsumer) {

		for (Iterator i = _repositories.iterator(); i.hasNext(); ) {
			repositoryConsumer.addRepository((Repository)i.next());
		}

	}


	/**
	 * Parses a repository list. This is a list of directories that can be reached using
	 * WebDAV.
	 */
	List parseDAVList(Element webdavElement, URL pageURL) {

		if (webdavElement == null)
			return Collections.EMPTY_LIST;

		ConfigItem webdavItem = new ConfigItem(webdavElement);
		List repositories = new ArrayList();

		// A repository whose base URL cannot be built is skipped entirely rather than added
		// without one.
		for (Iterator i = webdavItem.getChildItems("repository").iterator(); i.hasNext(); ) {
			ConfigItem rep = (ConfigItem)i.next();

			String name = rep.getSetting("name");
			URL baseDir = getBaseDirAsUrl(rep, pageURL);


			if (baseDir != null) {

				if (name == null) {
					name = baseDir.toString();
				}

					Repository repository = new Repository(baseDir, rep.getSetting("defaultDir"),
						name, rep.getSetting("webDAVBaseURL"), rep.getSetting("customDescription"),
						rep.getSettingAsBoolean("useMimeType", false), rep.getSetting("username"),
						rep.getSetting("password"));
				repositories.add(repository);
			}

		}

		return repositories;
	}

	/**
	 * This method returns the full directory URL for a given repository specified in the config.
	 * Either the config specifies an absolute URL or a relative URL. In the case of a relative URL,
	 * the URL is resolved against the page URL.
	 *
	 */
	private URL getBaseDirAsUrl(ConfigItem rep, URL pageURL) {
		// A missing baseDir becomes the text "null" here, which then fails or resolves as a
		// relative path.
		String url = String.valueOf(rep.getSetting("baseDir"));

		// The trailing slash makes the base a directory, so later relative resolution appends
		// beneath it instead of replacing its last segment.
		if (!url.endsWith("/")) {
			url += "/";
		}

		try {
			URL finalURL = URLUtils.combineURL(pageURL, url);

			URL baseDir;

			// When combining with the page URL yields null, the setting is parsed on its own and
			// must then be absolute.
			if (finalURL != null) {
				baseDir =  finalURL;
			} else {
				baseDir = new URL(url);
			}

			return baseDir;

		} catch (MalformedURLException e) {
			log.error("Invalid WebDAV base URL specified.", e);
		}

		return null;
	}



	public boolean hasRepositories() {
		return (_repositories.size() > 0);
	}

	/**
	 * Only the first repository under mediaSettings.httpUpload is used; returns null when there is
	 * none.
	 */
	public static Repository getImageUploadDAVLocation(XMLConfig xmlConf, URL pageURL) {
		WebDavRepositoryLoader loader = new WebDavRepositoryLoader(xmlConf, "mediaSettings.httpUpload", pageURL);
		List davList = loader._repositories;

		Repository imageUploadRepository = null;
		if (davList.size() > 0) {
			imageUploadRepository = (Repository)davList.get(0);
		}

		return imageUploadRepository;
	}


}
